package org.mivaro.content;

import java.util.ArrayList;
import java.util.List;

import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.PagedCollectionTask;
import org.mivaro.utils.BaseApplication;

/**
 * Helper class for loading a list of items of an arbitrary section.
 *
 *
 * @param <I> Generic parameter of item types (i.e, Announcement, Conversation etc)
 * @param <T> Generic parameter of collection types (i.e, AnnouncementCollection)
 */
public class PagedCollectionLoader<I, T extends PagedCollection> {
    /**
     * The current page.
     */
    public int currentPage;

    /**
     * The total page count.
     */
    public int totalPageCount;

    /**
     * The number of items per page to load.
     */
    public int itemsPerPage = 20;
    /**
     * The total count.
     */
    public int totalCount;
    /**
     * Factory for creating the task for a given section
     */
    private final PagedCollectionTaskFactory taskFactory;
    /**
     * The list of all items that have been loaded.
     */
    List<I> items;
    /**
     * The listener
     */
    PagedCollectionLoaderListener listener;
    /**
     * A boolean value describing if the loader is currently busy loading.
     */
    boolean loading;

    /**
     * Constructs a new paged collection loader.
     *
     * @param listener    The listener.
     * @param taskFactory The task factory.
     */
    public PagedCollectionLoader(PagedCollectionLoaderListener listener, PagedCollectionTaskFactory taskFactory) {
        // The task factory decides which section is loaded. This loader only keeps the paging
        // state and the merged item list.
        this.taskFactory = taskFactory;
        this.listener = listener;
        // Starts empty and is kept for the loader's lifetime. reload clears it, and every page is
        // merged into it.
        this.items = new ArrayList<I>();
    }

    /**
     * Loads a page with the provided further callback.
     *
     * @param listener The callback to call when done loading.
     */
    final void loadPage(final PagedCollectionLoaderListener listener) {
        // Set before the task starts so isLoading reports true while the request is in flight.
        // Both the error and the completion callbacks clear it.
        loading = true;
        // Page numbers sent to the factory start at 1. currentPage starts at 0, so the first call
        // asks for page 1 and later calls ask for the page after the last one loaded.
        PagedCollectionTask task = taskFactory.createTask(currentPage + 1, itemsPerPage);
        task.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
                    @Override
                    public void onError(Object sender, Exception e) {
                        loading = false;
                        if (listener != null) {
                            listener.onLoadError();
                        }
                    }
                });
        task.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
                    @Override
                    public void onTaskComplete(Object sender) {
                        // The finished task reports its parsed collection as the sender, so it is
                        // cast to the collection type here.
                        T collection = (T) sender;
                        loading = false;
                        // All paging state is taken from the server's response. The server's page
                        // size replaces the one that was requested.
                        currentPage = collection.getCurrentPage();
                        totalPageCount = collection.getTotalPageCount();
                        itemsPerPage = collection.getItemsPerPage();
                        totalCount = collection.getTotalCount();

                        // Items are merged using equals. An item already in the list is replaced
                        // at its position, and a new one is appended. For example, with Person,
                        // which compares by id, a repeated id does not grow the list.
                        for (Object item : collection.getItems()) {
                            int indexOfItem = items.indexOf(item);
                            if (indexOfItem == -1) {
                                items.add((I) item);
                            } else {
                                items.set(indexOfItem, (I) item);
                            }
                        }

                        if (listener != null) {
                            // The listener receives the loader's own list, not a snapshot. Later
                            // loads change what it holds.
                            listener.onItemsLoaded(items);
                        }
                    }
                });
        task.execute(BaseApplication.getServer());
    }

    /**
     * Returns a boolean value representing if there is another page to load.
     *
     * @return A {@link Boolean} value representing if there is another page.
     */
    public boolean hasNextPage() {
        // Before the first load both values are 0, so this returns false.
        return currentPage < totalPageCount;
    }

    /**
     * Returns a boolean value that represents whether this collection loader is currently loading.
     *
     * @return A {@link Boolean} value representing if the loader is busy.
     */
    public boolean isLoading() {
        return loading;
    }

    /**
     * Loads the next page.
     */
    public final void loadNextPage() {
        // Uses the listener given to the constructor.
        PagedCollectionLoader.this.loadPage(listener);
    }

    /**
     * Loads everything at once, from page 1.
     */
    public final void reload() {
        // Resetting to 0 makes loadPage request page 1. Clearing the list makes the size check
        // below count only this load.
        this.currentPage = 0;
        items.clear();
        PagedCollectionLoader.this.loadPage(new PagedCollectionLoaderListener() {
            @Override
            public void onItemsLoaded(List items) {
                // If the first page already holds every item, loading is done. Otherwise page 1 is
                // requested again with the page size set to the total count. For example, with 45
                // items at 20 per page, the second request asks for 45 per page. The retry uses
                // the constructor's listener, so it happens at most once, and the merge replaces
                // the first 20 items in place.
                if (items.size() == totalCount) {
                    listener.onItemsLoaded(items);
                } else {
                    itemsPerPage = totalCount;
                    currentPage = 0;
                    PagedCollectionLoader.this.loadPage(listener);
                }
            }

            @Override
            public void onLoadError() {
                if (listener != null) {
                    listener.onLoadError();
                }
            }
        });

    }

    /**
     * A callback for when items are loaded.
     *
     * @param <I> Generic parameter of the item type (i.e, Announcement, Conversation)
     */
    public interface PagedCollectionLoaderListener<I> {
        /**
         * Generic callback for when items have been loaded.
         *
         * @param items The list of items.
         */
        void onItemsLoaded(List<I> items);

        /**
         * Generic callback for when there has been an error loading items.
         */
        void onLoadError();
    }

    /**
     * Factory for creating collection tasks.
     */
    public static abstract class PagedCollectionTaskFactory {
        /**
         * Creates a task of a given type (i.e, AnnouncementCollection)
         *
         * @param pageNumber   The page number to load.
         * @param itemsPerPage The number of items per page.
         * @return A new instance of {@link PagedCollectionTask}
         */
        public abstract PagedCollectionTask createTask(int pageNumber, int itemsPerPage);
    }
}
