/*
 * Jackson-bound container that reads a bin's string "id" and its "files" array into File objects,
 * skipping unknown keys; getFiles is null when the array is absent.
 */
package org.mivaro.content;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FileBin
{

  @JsonProperty("files")
  private List<File> files;

  @JsonProperty("id")
  private String id;

  public List<File> getFiles()
  {
    return files;
  }

  public String getId()
  {
    return id;
  }
}
