/*
 * Sends a password-reset request for one email address as a form POST to the production API's
 * /password-reset endpoint, using the NetworkRequest hooks overridden here. No authentication and
 * no bearer token are supplied, and the response body is discarded, so callers learn only whether
 * the request succeeded.
 */
package org.mivaro.task;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.mivaro.api.DefaultTableApi;
import org.mivaro.content.Account;

public class PostForgotPasswordTask extends NetworkRequest {

    private String email;

    public PostForgotPasswordTask(Account location, String email) {
        super(location);
        this.email = email;
    }

    @Override
    protected final boolean shouldAuthenticate() {
        return false;
    }

    @Override
    protected final Object parseResponse(String response) {
        // No response expected
        return null;
    }

    @Override
    protected Void getDefaultResponse() {
        return null;
    }

    @Override
    protected String getMessageBody() {
        String body;
        try {
            body = "email=" + URLEncoder.encode(email, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 is reported unsupported, the raw address is sent unencoded.
            body = "email=" + email;
        }
        return body;
    }

    @Override
    protected Method getMethod() {
        return Method.POST;
    }

    @Override
    protected String getOauthBearerToken() {
        return null;
    }

    @Override
    protected URL getURL() {
        URL url = null;
        try {
            url = new URL(DefaultTableApi.productionApiUrl + "/password-reset");
        } catch (MalformedURLException e) {
            // A malformed base URL becomes an unchecked exception rather than a null URL.
            throw new RuntimeException(e);
        }
        return url;
    }

    @Override
    protected final String buildErrorMessage(String message) {
        // No customized error messages
        return message;
    }
}
