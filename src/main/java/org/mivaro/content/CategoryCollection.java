package org.mivaro.content;

import java.util.List;

/**
 * Page of categories whose item list is filled by CategoryCollectionDeserializer.
 */
public class CategoryCollection extends PagedCollection<Category>
{
	/**
	 * It has no initializer, so it stays null until the deserializer assigns it.
	 */
	List<Category> items;

	@Override
	public List<Category> getItems() {
		return items;
	}
}
