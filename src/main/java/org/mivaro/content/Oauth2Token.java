/*
 * Holds an OAuth 2 token response read by Jackson, binding each snake_case key to a field and
 * ignoring any other keys; it offers getters only.
 */
package org.mivaro.content;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Oauth2Token {
    @JsonProperty("access_token")
    private String accessToken;

    /**
     * Lifetime of the access token in seconds, as OAuth 2 defines expires_in; 0 when absent.
     */
    @JsonProperty("expires_in")
    private int expiresIn;

    @JsonProperty("token_type")
    private String tokenType;

    @JsonProperty("scope")
    private String scope;

    @JsonProperty("refresh_token")
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getScope() {
        return this.scope;
    }

    public String getTokenType() {
        return tokenType;
    }
}
