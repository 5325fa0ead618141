/*
 * No arguments are passed, so a listener that needs the comments has to get them some other way.
 */
package org.mivaro.widget;

/**
 * Told each time CommentListView has applied a page of comments to its list.
 */
public interface CommentListView$OnCommentsLoadedListener {
	public void onCommentsLoaded();
}
