/*
 * A user notification as decoded by NotificationDeserializer, with helpers that format the member
 * name, the date and the read state. Identity rests on the server id alone, and BY_DATE sorts
 * newest first.
 */
package org.mivaro.content;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Notification {
    public static final String TAG = Notification.class.getSimpleName();

    public static final Comparator<Notification> BY_DATE = new NotificationDateComparator();

    LocationType model;
    String type;
    Date createdDate;
    public int readFlag;
    String textOnlyTemplate;
    String message;
    String firstName;
    String lastName;
    String avatarUrl;
    /**
     * -1 marks an id not yet set; equals then matches nothing.
     */
    long id = -1L;
    long assignmentId = -1L;
    long modelId = -1L;
    long churchMemberId = -1L;
    long memberId = -1L;
    /**
     * Three states: null until setIsHeader is called.
     */
    private Boolean header = null;
    ContentType contentType;

    public Notification() {
    }

    public boolean equals(Object object) {
        boolean matches = false;
        // Only the ids are compared, so two objects with the same server id are equal whatever
        // else differs.
        if (object instanceof Notification && this.id != -1L) {
            Notification n = (Notification) object;
            matches = this.id == n.getId();
        }
        return matches;
    }

    public long getAssignmentId() {
        return assignmentId;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public String getCreatedDateString() {
        if (createdDate != null) {
            // Full English month name and two-digit day, in the device's default time zone; null
            // when no date is set.
            SimpleDateFormat format = new SimpleDateFormat("MMMM dd", Locale.US);
            format.setTimeZone(TimeZone.getDefault());
            return format.format(createdDate);
        }
        return null;
    }

    public long getId() {
        return id;
    }

    public String getMemberAvatarUrl() {
        return avatarUrl;
    }

    public String getMemberName() {
        // Joins first and last name with one space; a missing part prints as "null".
        return String.format("%s %s", firstName, lastName);
    }

    public String getMessage() {
        return message;
    }

    public LocationType getModel() {
        return model;
    }

    public long getModelId() {
        return modelId;
    }

    public Boolean isHeader() {
        return header;
    }

    public boolean isRead() {
        // Only the value 1 counts as read; 0 or any other value is unread.
        return readFlag == 1;
    }

    public void setIsHeader(Boolean header) {
        this.header = header;
    }
}
