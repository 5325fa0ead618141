/*
 * Content that carries comments, exposing the comment count, a list of comments and a long id.
 */
package org.mivaro.content;

import java.util.List;

public interface CommentableItem extends ContentBase
{
	public int getCommentCount();
	public List<Comment> getCommentIterator();
	public long getId();
}
