package org.mivaro.content;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Has no setters, so values come only from JSON. Unknown keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrayerAssignmentPrayer {
  /**
   * Id of the prayer assignment this record belongs to.
   */
  @JsonProperty("prayer_assignment_id")
  private int prayerAssignmentId;

  @JsonProperty("id")
  private int id;

  @JsonProperty("author")
  private Author author;

  /**
   * Gets the author.
   *
   * @return A {@link Author} representing the author.
   */
  public Author getAuthor() {
    return author;
  }

  /**
   * Get the id.
   *
   * @return An {@link int} value representing the id.
   */
  public int getId() {
    return id;
  }

  /**
   * Get the prayer assignment id.
   *
   * @return An {@link int} value representing the prayer assignment id.
   */
  public int getPrayerAssignmentId() {
    return prayerAssignmentId;
  }
}
