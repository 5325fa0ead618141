package org.mivaro.content;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupMember
{
	@JsonProperty("church_member")
	private Person member;
	@JsonProperty("level")
	private String level;

	public Person getMemberDetails()
	{
		return member;
	}

	public boolean isLeader()
	{
		// Only the level "owner" counts as leader; a null level throws.
		return level.equals("owner");
	}
}
