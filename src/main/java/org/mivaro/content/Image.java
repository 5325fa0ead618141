package org.mivaro.content;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Each size is a plain string here, not a nested object; ids are kept as strings and unknown
 * fields are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Image {

  @JsonProperty("id")
  private String id;
  @JsonProperty("default_id")
  private String defaultId;

  @JsonProperty("small")
  private String small;
  @JsonProperty("medium")
  private String medium;
  @JsonProperty("large")
  private String large;
  @JsonProperty("huge")
  private String huge;

  public String getDefaultId() {
    return defaultId;
  }

  public String getHuge() {
    return huge;
  }

  public String getId() {
    return id;
  }

  public String getLarge() {
    return large;
  }

  public String getMedium() {
    return medium;
  }

  public String getSmall() {
    return small;
  }

}
