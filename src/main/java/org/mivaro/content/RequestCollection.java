/*
 * One page of Request items. The deserializer assigns the list, and getItems returns it as is.
 */
package org.mivaro.content;

import java.util.List;

public class RequestCollection extends PagedCollection<Request> {

	List<Request> requests;
	
	@Override
	public List<Request> getItems() {
		return requests;
	}
}
