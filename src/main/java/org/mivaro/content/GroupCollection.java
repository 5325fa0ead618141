package org.mivaro.content;

import java.util.ArrayList;
import java.util.List;

public class GroupCollection extends PagedCollection<Group> {

  /**
   * Starts empty rather than null, so callers can iterate before any items are added.
   */
  public List<Group> items = new ArrayList<Group>();

  @Override
  public List<Group> getItems() {
    return items;
  }
}
