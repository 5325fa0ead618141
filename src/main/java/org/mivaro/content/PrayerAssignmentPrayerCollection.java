package org.mivaro.content;

import java.util.List;

public class PrayerAssignmentPrayerCollection extends PagedCollection<PrayerAssignmentPrayer> {
  /**
   * Null until the deserializer assigns the parsed list.
   */
  List<PrayerAssignmentPrayer> items;

  /**
   * Get the items.
   *
   * @return A {@link List} representing the items.
   */
  @Override
  public List<PrayerAssignmentPrayer> getItems() {
    return this.items;
  }
}
