/*
 * A page of notifications; NotificationCollectionDeserializer fills items and the paging fields.
 */
package org.mivaro.content;

import java.util.List;

public class NotificationCollection extends PagedCollection<Notification> {
    List<Notification> items;

    public List<Notification> getItems() {
        return items;
    }
}
