/*
 * Holds author data that Jackson fills from JSON through the annotated private fields: an id, a
 * display name, a user id and an Avatar. Unknown JSON fields are ignored.
 */
package org.mivaro.content;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Model class for Author data in Content
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Author {
    @JsonProperty("avatar")
    private Avatar avatar;
    @JsonProperty("id")
    private long id;
    @JsonProperty("name")
    private String name;
    /**
     * Kept apart from id; Assignment uses id, not this value, as the author's church member id.
     */
    @JsonProperty("user_id")
    private long userId;

    public Avatar getAvatar() {
        return avatar;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getUserId() {
        return userId;
    }
}
