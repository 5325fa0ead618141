/*
 * Holds one page of Tag objects filled in by TagCollectionDeserializer, and prints their values
 * joined by commas.
 */
package org.mivaro.content;

import java.util.List;

public class TagCollection extends PagedCollection<Tag> {

	List<Tag> items;	
	
	@Override
	public List<Tag> getItems() {
		return items;
	}

	@Override
	public String toString() {
		String result = "";
		if (items != null) {
			StringBuilder stringBuilder = new StringBuilder();
			int i = 0;
			for (Tag tag : items) {
				// The separator goes before every item but the first, so values a and b give "a,
				// b"; null items give an empty string.
				if (i > 0) {
					stringBuilder.append(", ");
				}
				stringBuilder.append(tag.getValue());
				i++;
			}
			
			result = stringBuilder.toString();
		}
		
		return result;
	}

}
