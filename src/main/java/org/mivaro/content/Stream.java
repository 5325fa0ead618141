/*
 * Read-only view of a paged list: items held now, their count, the overall total and whether more
 * remain.
 */
package org.mivaro.content;

import java.util.List;

public interface Stream<T> {
    int getItemCount();

    List<T>getItems();

    int getTotalItemCount();

    boolean hasMoreItems();
}
