/*
 * Base for one page of a paged result: paging counters plus the items, which each subclass
 * supplies. The fields are package-private, so deserializers in this package set them directly,
 * and the getters and setters give other callers the same values.
 */
package org.mivaro.content;

import java.util.List;

public abstract class PagedCollection<T> {
    int currentPage;
    int itemsPerPage;
    int totalCount;
    int totalPageCount;

    public int getCurrentPage() {
        return currentPage;
    }

    public abstract List<T> getItems();

    public int getItemsPerPage() {
        return itemsPerPage;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getTotalPageCount() {
        return totalPageCount;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setItemsPerPage(int itemsPerPage) {
        this.itemsPerPage = itemsPerPage;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setTotalPageCount(int totalPageCount) {
        this.totalPageCount = totalPageCount;
    }
}
