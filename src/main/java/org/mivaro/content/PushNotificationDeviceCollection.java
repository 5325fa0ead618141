/*
 * Paged collection of push-notification devices whose list starts empty so the deserializer can
 * append into it.
 */
package org.mivaro.content;

import java.util.ArrayList;
import java.util.List;

public class PushNotificationDeviceCollection extends PagedCollection<PushNotificationDevice> {
  List<PushNotificationDevice> items = new ArrayList<PushNotificationDevice>();

  @Override
  public List<PushNotificationDevice> getItems() {
    return this.items;
  }

}
