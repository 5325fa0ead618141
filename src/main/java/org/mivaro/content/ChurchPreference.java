/*
 * A name and value pair for one church setting, plus the text constants used to interpret the
 * signup type setting.
 */
package org.mivaro.content;

import static org.codehaus.jackson.annotate.JsonAutoDetect.Visibility.NONE;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonAutoDetect(fieldVisibility = NONE, getterVisibility = NONE, setterVisibility = NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChurchPreference
{
	/**
	 * This is the preference name that carries the signup type, and the three strings below are
	 * the value texts; ChurchPreferenceCollection compares only against APPROVAL_OR_CODE.
	 */
	public static String SIGNUP_TYPE = "signupType";
	public static String APPROVAL = "approval";
	public static String OPEN = "open";
	public static String APPROVAL_OR_CODE = "approvalOrCode";

	@JsonProperty("name")
	private String name;

	@JsonProperty("value")
	private String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
