/*
 * Holds the URLs of one avatar image at four sizes, plus its id, read by Jackson into annotated
 * private fields. A size missing from the JSON stays null.
 */
package org.mivaro.content;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Model class for Avatar data in Author
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Avatar {
    /**
     * A string here, unlike the numeric ids in Author.
     */
    @JsonProperty("id")
    private String id;
    @JsonProperty("small")
    private String small;
    @JsonProperty("medium")
    private String medium;
    @JsonProperty("large")
    private String large;
    @JsonProperty("huge")
    private String huge;

    public String getHuge() {
        return huge;
    }

    public String getId() {
        return id;
    }

    public String getLarge() {
        return large;
    }

    /**
     * Assignment reads only this size, for author images and search previews.
     */
    public String getMedium() {
        return medium;
    }

    public String getSmall() {
        return small;
    }
}
