/*
 * A request sent by a member, mapped from JSON with unknown keys ignored. Two comparators sort
 * requests either newest first or by sender name. Helper getters format the creation time and the
 * sender's name for display. The approved flag is set and read only through its own accessor pair.
 */
package org.mivaro.content;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.mivaro.utils.Logger;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Request {
	
	public final static String TAG = Request.class.getSimpleName();
	
	public static final Comparator<Request> NEWEST_FIRST = new Comparator<Request>() {
		
		public int compare(Request lhs, Request rhs) {
			// Compares rhs to lhs, so a larger createdDate sorts first. For dates 100 and 200, the
			// 200 request comes ahead. The long is boxed through getCreatedDate for compareTo.
			return rhs.getCreatedDate().compareTo(lhs.getCreatedDate());
		}
	};
	
	public static final Comparator<Request> SENDER_NAME_ORDER = new Comparator<Request>() {
		
		public int compare(Request lhs, Request rhs) {
			
			// Case-insensitive, so "ann lee" and "Ann Lee" compare as equal.
			return lhs.getSenderName().compareToIgnoreCase(rhs.getSenderName());
		}
	};
	
	public Long getCreatedDate() {
		return createdDate;
	}

	/**
	 * Formats createdDate, a Unix time in seconds, as a month name and day in the default zone. In
	 * a UTC zone, 86400 gives "January 02". Returns null when the date is zero or negative.
	 */
	public String getCreatedDateString(){
		
		long cdl = 0;
		try{
			cdl = createdDate;
		}catch(NumberFormatException e){
			Logger.getInstance().logError(TAG, e.toString());
		}
        String dateString = null;

        if (cdl > 0) {

        	// Multiplying the seconds by 1000 gives the milliseconds that Date expects.
        	Date myDate = new Date(cdl * 1000);
        
        	// Locale.US keeps the month names in English whatever the device locale.
        	SimpleDateFormat myDateFormat = new SimpleDateFormat("MMMM dd", Locale.US);

			// set the time zone.
			myDateFormat.setTimeZone(TimeZone.getDefault());

			dateString = myDateFormat.format(myDate);
        }
		return dateString;
	}
	
	public String getFriendMessage() {
		return friendMessage;
	}
	
	public String getId() {
		return requestId;
	}
	
	public String getMessage() {
		return message;
	}

	public String getResponse() {
		return response;
	}

	public String getSenderAvatarUrl() {
		// Returns the medium-size URL from the sender's Avatar object.
		return senderAvatar.getMedium();
	}

	public int getSenderChurchMemberId() {
		return senderChurchMemberId;
	}

	public String getSenderFirstName() {
		return senderFirstName;
	}

	public String getSenderLastName() {
		return senderLastName;
	}


	public String getSenderName() {
		// trim drops the space left by an empty first or last name. For example, "Ann" and "" give
		// "Ann" rather than "Ann ".
		return String.format("%s %s", getSenderFirstName(), getSenderLastName()).trim();
	}

	public String getSubject() {
		return subject;
	}

	public String getType() {
		return requestType;
	}
	
	public boolean isApproved(){
		return approved;
	}
	
	public void setApproved(boolean flag){
		approved = flag;
	}
	
	@JsonProperty(value="id")
	private String requestId;
	@JsonProperty(value="sender_church_member_id")
	private int senderChurchMemberId;
	@JsonProperty(value="response")
	private String response;
	@JsonProperty(value="subject")
	private String subject;
	@JsonProperty(value="message")
	private String message;
	@JsonProperty(value="created_date")
	private long createdDate;
	@JsonProperty(value="sender_first_name")
	private String senderFirstName;
	@JsonProperty(value="sender_last_name")
	private String senderLastName;
	@JsonProperty(value="sender_avatar")
	private Avatar senderAvatar;
	@JsonProperty(value="type")
	private String requestType;
	@JsonProperty(value="friend_message")
	private String friendMessage;
	private boolean approved;
	
}
