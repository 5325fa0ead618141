package org.mivaro.content;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupCategory {

  @JsonProperty("id")
  private int id;
  @JsonProperty("name")
  private String name;
  /**
   * Group.getType returns this value, not the display name.
   */
  @JsonProperty("value")
  String value;

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
