/*
 * Page of friends whose list is filled by FriendCollectionDeserializer through the package-private
 * items field.
 */
package org.mivaro.content;

import java.util.List;

public class FriendCollection extends PagedCollection<Friend>
{
	List<Friend> items;
	@Override
	public List<Friend> getItems()
	{
		return items;
	}
}
