/*
 * A contract for rows in search results: each supplies a preview URL, a title, a details text and
 * an int view type. The RowType enum lists the row kinds.
 */
package org.mivaro.content;

public interface SearchItem {

	public static enum RowType {
		LIST_ITEM, HEADER_ITEM, FOOTER_ITEM, LESSON_ITEM, LESSON_SERIES_ITEM 
	}

	String getPreviewUrl();

	String getSearchDetails();

	String getSearchTitle();

	int getViewType();
}
