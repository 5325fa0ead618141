/*
 * Represents one message record mapped from JSON by snake_case property names, with unknown keys
 * ignored. Two comparators order notes by replyDate, a Unix time in seconds, and getSentDateString
 * turns that time into a calendar date. A note built from a message alone gets the current time
 * and id -1. equals treats id -1 as having no id and falls back to comparing the message and the
 * sender names. hashCode returns a constant so that it stays consistent with that mixed rule.
 */
package org.mivaro.content;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class QuickNote {
    @SuppressWarnings("unused")
    public static final Comparator<QuickNote> NEWEST_FIRST = new Comparator<QuickNote>() {
        // A larger replyDate sorts first. For dates 100 and 200, compare(100-note, 200-note)
        // returns 1, which puts the 200 note ahead. The dates are compared directly rather than
        // subtracted, so no long-to-int overflow can arise.
        public int compare(QuickNote lhs, QuickNote rhs) {
            return (lhs.replyDate == rhs.replyDate) ? 0 : (lhs.replyDate < rhs.replyDate) ? 1 : -1;
        }
    };

    @SuppressWarnings("unused")
    public static final Comparator<QuickNote> OLDEST_FIRST = new Comparator<QuickNote>() {
        // The mirror of NEWEST_FIRST. For dates 100 and 200 it returns -1, so the 100 note comes
        // first. Equal dates return 0 in both comparators.
        public int compare(QuickNote lhs, QuickNote rhs) {
            return (lhs.replyDate == rhs.replyDate) ? 0 : (lhs.replyDate > rhs.replyDate) ? 1 : -1;
        }
    };

    @SuppressWarnings("unused")
    public final static String TAG = QuickNote.class.getSimpleName();

    public QuickNote(){}

    /**
     * Dividing the current milliseconds by 1000 gives whole seconds, the unit replyDate uses
     * throughout this class. The sender names stay null until their setters run, and equals reads
     * them for id -1 notes.
     */
    public QuickNote(String message){

        //this is a request from the user to send a new message to a church member
        //we need to add it to top of the list of sent messages with a sent date of now
        this.replyDate = System.currentTimeMillis()/1000;
        this.message = message;
        // With id -1, equals compares this note by message and sender names instead of by id.
        id = -1;
    }

    @Override
    public boolean equals(Object other){
        // instanceof is false for null, so equals(null) returns false before any cast.
        if (! (other instanceof QuickNote))
            return false;

        if (other == this)
            return true;
        // Matching ids are enough, except -1: two notes that both carry id -1 fall through to
        // the content comparison below.
        if(this.getId() == ((QuickNote) other).getId() && id != -1)
            return true;
        //ids differ: only when at least one id is -1 are message, senderFirstName and senderLastName compared
        if(id != -1 && ((QuickNote) other).getId() != -1)
            return false;
        // For example, two notes that both have id -1, the same text and the sender Ann Lee are
        // equal even when their reply dates differ.
        return this.message.equals(((QuickNote) other).getMessage()) && this.senderFirstName.equals(((QuickNote) other).getSenderFirstName()) && this.senderLastName.equals(((QuickNote) other).getSenderLastName());
    }
    
    public long getCreatedDate() {
        return createdDate;
    }

    public long getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getPreview() {
        return preview;
    }

    public String getRecipientAvatarUrl() {
        return recipientAvatar;
    }

    public long getRecipientChurchMemberId() {
        return recipientChurchMemberId;
    }

    public String getRecipientDeleted() {
        return recipientDeleted;
    }

    public String getRecipientFirstName() {
        return recipientFirstName;
    }

    public String getRecipientLastName() {
        return recipientLastName;
    }

    /**
     * Joins the first and last name with one space and no trimming, so an empty last name leaves a
     * trailing space.
     */
    public String getRecipientName() {
        return String.format("%s %s", getRecipientFirstName(), getRecipientLastName());
    }

    public String getRecipientRead() {
        return recipientRead;
    }

    public long getReplyDate() {
        return replyDate;
    }

    public long getReplyToId() {
        return replyToId;
    }

    public String getSenderAvatarUrl() {
        return senderAvatar;
    }

    public long getSenderChurchMemberId() {
        return senderChurchMemberId;
    }

    public String getSenderDeleted() {
        return senderDeleted;
    }

    public String getSenderFirstName() {
        return senderFirstName;
    }

    public String getSenderLastName() {
        return senderLastName;
    }

    public String getSenderName() {
        return String.format("%s %s", getSenderFirstName(), getSenderLastName());
    }

    public String getSenderRead() {
        return senderRead;
    }

    /**
     * Formats replyDate as MM/dd/yyyy in the device's default time zone. In a UTC zone, 86400
     * gives "01/02/1970". Returns null when replyDate is zero or negative.
     */
    public String getSentDateString() {

        Date d = null; 
        String dateString = null;

        if (replyDate > 0) {
        	// Multiplying the seconds by 1000 gives the milliseconds that Date expects.
        	d = new Date(replyDate * 1000);
        	SimpleDateFormat ft = new SimpleDateFormat ("MM/dd/yyyy", Locale.US);
			//format date to local
        	ft.setTimeZone(TimeZone.getDefault());

        	dateString = ft.format(d);

        }

        return dateString;
    }

    public boolean getUnreadThread() {
        return unreadThread;
    }

    /**
     * Only the exact string "1" counts as read. Null, "0" or any other value gives false.
     */
    public boolean hasRecipientRead() {
        return "1".equals(recipientRead);
    }

    @Override
    public int hashCode() {
        // equals can match by id or by content, so no field is shared by all equal notes;
        // a constant keeps hashCode consistent with equals.
        return 0;
    }

    /**
     * True whenever senderRead is non-null, whatever its text, so setSenderRead(null) makes this
     * false.
     */
    public boolean isThisMembers() {
        return (getSenderRead() != null);
    }

    public void setRecipientChurchMemberId(long churchMemberId) {
        recipientChurchMemberId = churchMemberId;
    }

    public void setSenderAvatar(String avatarUrl) {
        senderAvatar = avatarUrl;
    }

    public void setSenderChurchMemberId(long churchMemberId) {
        senderChurchMemberId = churchMemberId;
    }

    public void setSenderFirstName(String name) {
        senderFirstName = name;
    }

    public void setSenderLastName(String lastName) {
        senderLastName = lastName;
    }

    public void setSenderRead(String senderRead) {
        this.senderRead = senderRead;
    }

	@JsonProperty("sender_church_member_id")
    private long senderChurchMemberId;
    @JsonProperty("recipient_church_member_id")
    private long recipientChurchMemberId;
    @JsonProperty("preview")
    private String preview;
    @JsonProperty("created_date")
    private long createdDate;
    @JsonProperty("reply_to_id")
    private long replyToId;
    @JsonProperty("sender_first_name")
    private String senderFirstName;
    @JsonProperty("sender_last_name")
    private String senderLastName;
    @JsonProperty("recipient_first_name")
    private String recipientFirstName;
    @JsonProperty("recipient_last_name")
    private String recipientLastName;
    @JsonProperty("sender_read")
    private String senderRead;
    /**
     * A string flag that hasRecipientRead tests against "1".
     */
    @JsonProperty("recipient_read")
    public String recipientRead;
    @JsonProperty("sender_deleted")
    private String senderDeleted;
    @JsonProperty("recipient_deleted")
    private String recipientDeleted;
    @JsonProperty("sender_avatar")
    private String senderAvatar;
    @JsonProperty("recipient_avatar")
    private String recipientAvatar;
    @JsonProperty("unread_thread")
    private boolean unreadThread;
    /**
     * Unix time in seconds. It is package-visible, unlike most fields here, and both comparators
     * read it directly.
     */
    @JsonProperty("reply_date")
    long replyDate;
    @JsonProperty("message")
    private String message;
    /**
     * The value -1 marks a note built from a message alone. equals treats that value specially.
     */
    @JsonProperty("id")
    private long id;

}
