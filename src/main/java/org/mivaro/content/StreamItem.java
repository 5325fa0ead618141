/*
 * One entry of a content stream, linking an assignment with its rank, content type name and
 * expiration time in seconds. It can write itself to JSON, compare by id and report whether it has
 * expired.
 */
package org.mivaro.content;

import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.ObjectMapper;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.persistence.SerializableContent;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StreamItem implements SerializableContent {
    @JsonProperty("assignment")
    Assignment assignment;

    @JsonProperty("id")
    long streamItemId;

    @JsonProperty("rank")
    long rank;

    @JsonProperty("content_type")
    String contentTypeName;

    @JsonProperty("expiration_date")
    long expirationDate;

    /**
     * Returns null when serialization throws an IOException, so callers must check for null.
     */
    public final String toJson() {
        ObjectMapper mapper = new TableContentMapper();
        String json = null;
        try {
            json = mapper.writeValueAsString(this);
        } catch (IOException e) {
            // ignore
        }
        return json;
    }

    /**
     * Two items are equal when their stream ids match or their assignments share an id, so this
     * item's assignment must be non-null and so must the other's whenever the stream ids differ.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof StreamItem)) {
            return false;
        }
        return ((StreamItem) obj).getId() == this.streamItemId ||
                assignment.getId() == ((StreamItem) obj).getItem().getId();
    }

    public ContentType getContentType() {
        return ContentType.fromString(this.contentTypeName);
    }

    public long getId() { return streamItemId; }

    public Assignment getItem() { return assignment; }

    public long getRank() { return rank; }

    /**
     * expirationDate is in seconds: a value of 100 counts as expired once the current time passes
     * 100000 ms, and a value of 0 is expired at any current time.
     */
    public boolean isExpired() {
        return Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis() > expirationDate * 1000;
    }

    /**
     * Copies the content type name from the assignment so getContentType stays consistent with it;
     * a null assignment throws.
     */
    public void setAssignment(Assignment assignment) {
        this.contentTypeName = assignment.getContentTypeName();
        this.assignment = assignment;
    }

    public void setRank(long rank) {  this.rank = rank; }
}
