/*
 * Holds one page of QuickNote items. The list is created empty here, filled by the deserializer
 * and returned as is by getItems.
 */
package org.mivaro.content;

import java.util.ArrayList;
import java.util.List;

public class QuickNotesCollection extends PagedCollection<QuickNote> {
	
	List<QuickNote> notes;
	
	public QuickNotesCollection(){
		notes = new ArrayList<QuickNote>();
	}

	@Override
	public List<QuickNote> getItems() {
		return notes;
	}
}
