/*
 * Holds one page of search results: the items and the current and total page counts. All three are
 * stored in final fields by the constructor, and the class has no setters.
 */
package org.mivaro.content;

import java.util.List;

public class SearchResults {

	private final List<SearchItem> content;

	private final int currentSearchPageCount;

	private final int totalSearchPageCount;

	public SearchResults(List<SearchItem> content, int currentSearchPage, int totalSearchPageCount) {
		this.content = content;
		// The constructor's currentSearchPage argument is stored under the name
		// currentSearchPageCount.
		currentSearchPageCount = currentSearchPage;
		this.totalSearchPageCount = totalSearchPageCount;
	}

	public List<SearchItem> getContent() {
		return content;
	}

	public int getCurrentSearchPageCount() {
		return currentSearchPageCount;
	}

	public int getTotalSearchPageCount() {
		return totalSearchPageCount;
	}
}
