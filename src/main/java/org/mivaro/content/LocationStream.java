/*
 * Keeps the ranked list of stream items for one shared location and loads pages into it from a
 * feed task. The task reports back through onTaskComplete, onError or onCancel; each clears
 * feedTask and gives the registered OperationCallback one notice before dropping it. Filter, flag
 * and person changes reset the paging counters, and invalidate marks the items for clearing on the
 * next completed load, so the old items stay until new ones arrive. Every merge is written to the
 * database through onDataChanged, and isAcceptable applies the type filter and expiry rules to
 * each item.
 */
package org.mivaro.content;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mivaro.persistence.DAOFactory;
import org.mivaro.persistence.SerializableContent;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.MainFeedTask;
import org.mivaro.utils.BaseApplication;

public class LocationStream extends AbstractContentStream<StreamItem> implements TableDataObject, SerializableContent, CallbackAsyncTask.OnCancelListener, CallbackAsyncTask.OnErrorListener, CallbackAsyncTask.OnTaskCompleteListener {
    /**
     * Puts higher ranks first; handed to the base class through getComparator.
     */
    private static final Comparator<StreamItem> RANK_COMPARATOR = new RankComparator();
    /**
     * Only these content types are kept: isAcceptable rejects any item whose type is not listed here.
     */
    private static ArrayList<ContentType> contentTypes = new ArrayList<>();

    static {
        contentTypes.add(ContentType.PRAYER);
        contentTypes.add(ContentType.TOPIC);
        contentTypes.add(ContentType.SERVE);
        contentTypes.add(ContentType.LESSON);
        contentTypes.add(ContentType.SHARED_ITEM);
    }

    public int currentPage;
    /**
     * Each completion callback sets this back to null when the task ends.
     */
    public MainFeedTask feedTask;
    public Map<String, Integer> flags;
    public OperationCallback operationCallback;
    public Person person;
    /**
     * Content type names such as "serve" and "shared_item"; null or empty means every type
     * matches.
     */
    public String[] typeFilter;
    /**
     * Like currentPage, totalCount and totalPageCount come from the last loaded collection and
     * drop to 0 on clearItems or invalidate; hasMoreItems reads all three.
     */
    int totalCount;
    int totalPageCount;
    public ShareLocation location;
    /**
     * Set by invalidate; the next onTaskComplete clears the items in its background step before
     * merging, then resets this flag.
     */
    boolean resetPending = false;
    /**
     * While true, onTaskComplete drops the loaded collection and leaves operationCallback
     * unnotified.
     */
    public boolean loading;

    public LocationStream() {
        super();
        flags = new HashMap<>();
    }

    public LocationStream(ShareLocation location) {
        super();
        flags = new HashMap<>();
        this.location = location;
    }

    /**
     * Returns the first item whose assignment id equals serviceAssignmentId and whose type is
     * contentType, where a SHARED_ITEM lookup also accepts a SERVE item; returns null when nothing
     * matches or the list is empty.
     */
    public final StreamItem findItem(ContentType contentType, long serviceAssignmentId) {
        for (StreamItem streamItem : getItems()) {
            Assignment match = streamItem.getItem();

            // a shared item may also be stored under the serve content type
            ContentType alternativeType = contentType == ContentType.SHARED_ITEM ? ContentType.SERVE : null;
            boolean found = match != null && serviceAssignmentId == match.getId()
                    && (streamItem.getContentType() == contentType || streamItem.getContentType() == alternativeType);

            if (found)
                return streamItem;
        }
        return null;
    }

    public final Assignment findAssignment(ContentType contentType, long serviceAssignmentId) {
        StreamItem streamItem = findItem(contentType, serviceAssignmentId);
        return streamItem != null ? streamItem.getItem() : null;
    }

    public ShareLocation getLocation() {
        return location;
    }

    @Override
    public final void onCancel() {
        feedTask = null;
        if (operationCallback != null) {
            operationCallback.onCancel();
            operationCallback = null;
        }
    }

    @Override
    public final void onTaskComplete(Object model) {
        final StreamCollection collection = (StreamCollection) model;
        feedTask = null;
        if (!loading) {
            // The merge and the save run off the main thread; only the callback and the paging
            // counters are handled in onPostExecute.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Clearing in the same background step as the merge means the old items stay
                    // in the list until the new ones are ready.
                    if (resetPending) {
                        resetPending = false;
                        clearItems();
                    }
                    if (collection != null)
                        mergeItems(collection.getItems());

                    // Saves the merged stream to the database before the callback is told.
                    onDataChanged();

                    return null;
                }

                @Override
                protected void onPostExecute(Void unused) {
                    super.onPostExecute(unused);
                    if (operationCallback != null) {
                        operationCallback.onComplete();
                        operationCallback = null;
                    }
                    // The counters are set only after the save, and not at all when the collection
                    // is null.
                    if (collection != null) {
                        totalCount = collection.getTotalCount();
                        currentPage = collection.getCurrentPage();
                        totalPageCount = collection.getTotalPageCount();
                    }
                }
            }.execute();
        }
    }

    @Override
    public final void onError(Object model, Exception e) {
        feedTask = null;
        if (operationCallback != null) {
            new OperationError(e.getMessage());
            operationCallback.onError();
            operationCallback = null;
        }
    }

    /**
     * Compares contentType.toString() exactly, case included, against each filter entry; with no
     * filter everything matches.
     */
    public final boolean matchesContentType(ContentType contentType) {
        if (typeFilter == null || typeFilter.length == 0)
            return true;
        for (String contentTypeValue : typeFilter) {
            if (contentType.toString().equals(contentTypeValue))
                return true;
        }
        return false;
    }

    /**
     * Counts as a change when exactly one side is null or the ids differ, and then clears items
     * and paging; two nulls or the same id return false.
     */
    public final boolean setPerson(Person person) {
        boolean changed = false;
        if (person != null || this.person != null) {
            if (this.person == null || person == null || this.person.getId() != person.getId()) {
                this.person = person;
                clearItems();
                changed = true;
            }
        }
        return changed;
    }

    @Override
    protected final boolean isAcceptable(StreamItem streamItem) {
        // Example: an expired, unfinished ServeAssignment authored by someone else is rejected,
        // while the same item is kept when person is its author. Every kept item must also have a
        // type in contentTypes.
        ContentType contentType = streamItem.getContentType();

        // serve and shared items share the "serve" name; keep only the kind that was asked for
        if (typeFilter != null) {
            // With only "serve" asked for, items labelled serve that hold a SharedItemAssignment
            // are dropped; with only "shared_item", those holding a ServeAssignment are dropped;
            // with both or neither, nothing is dropped here.
            if (Arrays.asList(typeFilter).contains("serve") && !Arrays.asList(typeFilter).contains("shared_item")) {
                if (streamItem.contentTypeName.equals("serve") && streamItem.assignment.getClass().getName().contains("SharedItemAssignment"))
                    return false;
            } else if (Arrays.asList(typeFilter).contains("shared_item") && !Arrays.asList(typeFilter).contains("serve")) {
                if (streamItem.contentTypeName.equals("serve") && streamItem.assignment.getClass().getName().contains("ServeAssignment"))
                    return false;
            }
        }

        // expired, unfinished serve items are only shown to their author
        return (contentType != ContentType.SERVE || !(streamItem.getItem() instanceof ServeAssignment) || ((person != null && person.getId() == streamItem.getItem().getAuthorChurchMemberId())
                || !streamItem.isExpired() || ((ServeAssignment) streamItem.getItem()).getItIsFinished()))
                && this.contentTypes.contains(contentType);
    }

    @Override
    public final void clearItems() {
        // The base clearing runs first; the counters are then zeroed, so hasMoreItems reports true
        // again.
        super.clearItems();
        totalCount = 0;
        currentPage = 0;
        totalPageCount = 0;
    }

    /**
     * Unlike clearItems, this leaves the items in place and defers clearing to the next completed
     * load through resetPending.
     */
    public final void invalidate() {
        totalCount = 0;
        currentPage = 0;
        totalPageCount = 0;
        resetPending = true;
    }

    @Override
    protected Comparator<StreamItem> getComparator() {
        return RANK_COMPARATOR;
    }

    @Override
    public int getTotalItemCount() {
        return totalCount;
    }

    /**
     * Returns a JSON array of at most the first 20 items, so 25 items give 20 entries. A comma goes
     * before every entry but the first.
     */
    public final String summarize() {
        StringBuilder stringBuilder = new StringBuilder();
        int count = 0;
        stringBuilder.append("[");
        for (StreamItem streamItem : getItems()) {
            if (count > 0)
                stringBuilder.append(",");
            count++;
            stringBuilder.append(streamItem.toJson());
            // Checked after appending, so the 20th item is still written.
            if (count >= 20)
                break;
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public final void onDataChanged() {
        // When called from onTaskComplete this runs on the background thread; each call stores the
        // whole stream through the DAO.
        BaseApplication.get().getDAOFactory();
        LocationStreamDAO dao = DAOFactory.createLocationStreamDAO();
        dao.save(this);
    }

    @Override
    public boolean hasMoreItems() {
        // Example: page 2 of 3 gives true and page 3 of 3 gives false; before any load currentPage
        // is 0, so the result is true.
        return currentPage == 0 || totalCount == 0 || currentPage < totalPageCount;
    }

    /**
     * Invalidates only when the filter really changes: a set filter cleared with null or empty, or
     * a list whose entries differ from the current ones.
     */
    public void setFilter(List<String> type) {
        boolean changed = true;

        if (typeFilter != null && (type == null || type.size() == 0)) {
            typeFilter = null;
            invalidate();
            return;
        }

        // no filter is set, so there is nothing to clear
        if (type == null)
            return;

        String[] converted = new String[type.size()];
        type.toArray(converted);

        // With equal lengths, each new entry must appear in the old array and order is ignored, so
        // ["topic","prayer"] after ["prayer","topic"] counts as unchanged while ["topic","serve"]
        // does not. Different lengths, or no old filter, always count as a change.
        if (typeFilter != null && converted.length == typeFilter.length) {
            changed = true;
            for (String contentTypeValue : converted) {
                changed = false;
                for (String previousTypeValue : typeFilter) {
                    changed = contentTypeValue.equals(previousTypeValue);
                    if (changed)
                        break;
                }
                if (!changed)
                    break;
            }
            // The loop leaves changed true only when every entry was found, so it is flipped to
            // mean the lists differ.
            changed = !changed;
        }

        if (changed) {
            typeFilter = converted;
            invalidate();
        }
    }

    public void setFlags(Map<String, Integer> flags) {
        // A set map replaced by null or empty clears flags. A non-null map that differs by
        // Map.equals invalidates and replaces it, so an empty map onto null flags is stored; null
        // onto null does nothing.
        if (this.flags != null && (flags == null || flags.size() == 0)) {
            this.flags = null;
            invalidate();
            return;
        }
        if (flags != null && !flags.equals(this.flags)) {
            invalidate();
            this.flags = flags;
        }
    }

    public void setLocation(ShareLocation location) {
        // Unlike the other setters, this resets neither the items nor the paging.
        this.location = location;
    }
}
