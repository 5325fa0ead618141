/*
 * Page of lesson assignments; items is filled directly by LessonCollectionDeserializer in the same
 * package.
 */
package org.mivaro.content;

import java.util.List;

public class LessonCollection extends PagedCollection<LessonAssignment> {
	
	List<LessonAssignment> items;
	
	@Override
	public List<LessonAssignment> getItems() {
		return items;
	}
}
