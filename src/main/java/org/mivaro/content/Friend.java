/*
 * Maps one friend entry from JSON into a MemberDirectoryItem so friends can be listed with other
 * directory entries. The image shown is the avatar's medium size, the display name joins first and
 * last name with a space, and directory details are always empty. nameComparator orders friends by
 * that display name.
 */
package org.mivaro.content;

import java.util.Comparator;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Friend implements MemberDirectoryItem
{
	@JsonProperty("id")
	private int id;

	@JsonProperty("friend_id")
	private String friendId;

	@JsonProperty("friend_church_member_id")
	private String friendChurchMemberId;

	@JsonProperty("requester_is_a")
	private String requesterIsA;

	@JsonProperty("friend_is_a")
	private String friendIsA;

	@JsonProperty("first_name")
	private String firstName;

	@JsonProperty("last_name")
	private String lastName;

	@JsonProperty("avatar")
	private Avatar avatar;

	@JsonProperty("relationship")
	private String relationship;

	/**
	 * Case-insensitive order on getName; a missing name part shows as the text null, so a friend
	 * with no first name sorts as "null Smith".
	 */
	public static final Comparator<Friend> nameComparator = new Comparator<Friend>() {
		@Override
		public int compare(final Friend p1, final Friend p2)
		{
			// sort by name
			return p1.getName().compareToIgnoreCase(p2.getName());
		}
	};


	/**
	 * Expects the avatar to be present in the JSON; without one this throws NullPointerException.
	 */
	public String getAvatarUrl()
	{
		return avatar.getMedium();
	}

	@Override public String getDirectoryDetails()
	{
		return "";
	}

	public String getFirstName()
	{
		return firstName;
	}

	public String getFriendChurchMemberId()
	{
		return friendChurchMemberId;
	}

	public String getFriendId()
	{
		return friendId;
	}

	public String getFriendIsA()
	{
		return friendIsA;
	}

	@Override public int getId()
	{
		return id;
	}

	@Override public String getImage()
	{
		return getAvatarUrl();
	}

	@Override public String getLastName()
	{
		return lastName;
	}

	@Override public String getName()
	{
		return String.format("%s %s", getFirstName(), getLastName());
	}

	public String getRelationship()
	{
		return relationship;
	}

	public String getRequesterIsA()
	{
		return requesterIsA;
	}

}
