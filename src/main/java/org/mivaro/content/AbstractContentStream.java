package org.mivaro.content;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * A base class to act as a Stream implementation
 *
 * @param <T> The class type to manage.
 */
public abstract class AbstractContentStream<T> implements Stream<T> {
    /**
     * Guards items. Code that touches items directly should synchronize on it.
     */
    public final Object lock = new Object();
    public List<T> items;

    public AbstractContentStream() {
        items = new LinkedList<T>();
    }

    /**
     * Items rejected by isAcceptable are skipped. An item that equals one already present replaces
     * it in place. The list is sorted once, after all items.
     */
    public final void mergeItems(List<T> items) {
        synchronized (lock) {
            for (final T item : items) {
                if (isAcceptable(item)) {
                    int index = this.items.indexOf(item);
                    if (index >= 0) {
                        this.items.set(index, item);
                    } else {
                        this.items.add(item);
                    }
                }
            }

            // Collections.sort is stable, so items that compare equal keep their current order.
            Collections.sort(this.items, getComparator());
        }
    }

    protected void clearItems() {
        synchronized (lock) {
            items.clear();
        }
    }

    /**
     * add an item into the stream, or update an item already in the stream.
     *
     * @param item The item to add to the stream, or update in the stream
     */
    public final void putItem(T item) {
        // Unlike mergeItems, this does not check isAcceptable.
        synchronized (lock) {
            int itemIndex = items.indexOf(item);

            // A replaced item is not re-sorted, so a changed sort key keeps its old position until
            // the next sort.
            if (itemIndex >= 0) {
                items.set(itemIndex, item);
            } else {
                items.add(item);
                Collections.sort(items, getComparator());
            }
        }
    }

    /**
     * Check to see if an item is acceptable, and should be added to this stream.
     *
     * @param item The item to check for acceptance.
     * @return True, this implementation accepts all items.
     */
    protected boolean isAcceptable(T item) {
        return true;
    }

    /**
     * Define the comparator used to determine the order of items in this stream.
     *
     * @return The comparator for this stream.
     */
    protected abstract Comparator<T> getComparator();

    /**
     * Find the stream item holding the assignment of the given type and id.
     *
     * @return The matching item, or null when none matches.
     */
    public abstract StreamItem findItem(ContentType contentType, long assignmentId);

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public List<T> getItems() {
        // Copied under the lock so callers can iterate without holding it.
        List<T> content = new LinkedList<T>();
        synchronized (lock) {
            content.addAll(items);
            return content;
        }
    }
}
