/*
 * Church-management signup settings read from JSON; isCredentials reports whether the verification
 * type matches the Credentials enum text.
 */
package org.mivaro.content;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChmsSignup {
	@JsonProperty("name")
	String name;
	@JsonProperty("verification_type")
	String verificationType;
	@JsonProperty("enabled")
	boolean enabled;
	
	public final boolean isCredentials() {
        // The match is an exact, case-sensitive comparison with the text "credentials"; a null or
        // differently cased type gives false.
        if (verificationType != null && verificationType.equals(ChmsSignup$VerificationType.Credentials.getType())) {
            return true;
        }
        return false;
    }

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
}
