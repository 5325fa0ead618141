/*
 * Page of stream items; items is null until the deserializer assigns the mapped list.
 */
package org.mivaro.content;

import java.util.List;

public class StreamCollection extends PagedCollection<StreamItem> {

    List<StreamItem> items;

    @Override
    public List<StreamItem> getItems() {
        return items;
    }

}
