/*
 * Jackson-bound holder for one file entry, reading only its "url" and ignoring any other JSON
 * keys.
 */
package org.mivaro.content;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class File
{

  @JsonProperty("url")
  private String url;

  public String getUrl()
  {
    return url;
  }
}
