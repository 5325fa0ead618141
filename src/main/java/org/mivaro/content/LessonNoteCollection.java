/*
 * Page of lesson notes; items is filled directly by LessonNoteCollectionDeserializer.
 */
package org.mivaro.content;

import java.util.List;

public class LessonNoteCollection extends PagedCollection<LessonNote> {
	
	List<LessonNote> items;
	
	@Override
	public List<LessonNote> getItems() {
		return items;
	}
}
