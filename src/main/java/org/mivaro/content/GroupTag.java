package org.mivaro.content;

public class GroupTag extends Tag {

  /**
   * Returned as the entity id; stays null until set within this package.
   */
  String entityId;

  @Override
  public String getEntityId() {
    return entityId;
  }

}
