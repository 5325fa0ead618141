/*
 * Sign-up record bound by Jackson from the id, serve_id, serve_task_id and author keys, with
 * unknown keys ignored.
 */
package org.mivaro.content;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServeSignUp {

    @JsonProperty("id")
    private long signUpId;

    @JsonProperty("serve_id")
    private long serveId;

    @JsonProperty("serve_task_id")
    private long serveTaskId;

    @JsonProperty("author")
    private Author author;

    public long getId() { return signUpId; }

    public long getServeId() { return serveId; }

    public long getTaskId() { return serveTaskId; }

    /**
     * Gives 0 when no author was present, so a missing author cannot be told apart from a user id
     * of 0.
     */
    public long getUserId() { return author != null ? author.getId() : 0; }
}
