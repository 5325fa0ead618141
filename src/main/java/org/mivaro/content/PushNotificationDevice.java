package org.mivaro.content;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Only id is bound. Other keys from the server are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PushNotificationDevice {
  @JsonProperty("id")
  private long id;

  /**
   * Get the id.
   *
   * @return A {@link long} representing the id.
   */
  public long getId() {
    return id;
  }
}
