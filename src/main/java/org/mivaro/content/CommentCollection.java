/*
 * Page of comments whose list CommentCollectionDeserializer fills.
 */
package org.mivaro.content;

import java.util.LinkedList;
import java.util.List;

public class CommentCollection extends PagedCollection<Comment>
{
	/**
	 * Starts empty, but the deserializer replaces it with the mapped list.
	 */
	List<Comment> comments = new LinkedList<Comment>();

	@Override
	public List<Comment> getItems() {
		return comments;
	}
}
