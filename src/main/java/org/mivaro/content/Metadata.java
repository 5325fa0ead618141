/*
 * Holds page counts read from JSON by Jackson: each field is bound to a snake_case key, unknown
 * keys are ignored, and an absent key leaves its int at 0.
 */
package org.mivaro.content;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Metadata {
    @JsonProperty("current_page")
    private int currentPage;

    @JsonProperty("items_per_page")
    private int itemsPerPage;

    @JsonProperty("total_count")
    private int totalCount;

    @JsonProperty("total_page_count")
    private int totalPageCount;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getItemsPerPage() {
        return itemsPerPage;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getTotalPageCount() {
        return totalPageCount;
    }
}
