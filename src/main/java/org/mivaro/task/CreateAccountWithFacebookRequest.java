/*
 * Builds a POST that creates a member under the given account from a Facebook access token plus a
 * name, an email and a secret code. The body is a form-encoded string from getMessageBody, and it
 * is sent to <base>/<account type name>/<account id>/member. A 201 reply counts as success. No
 * bearer token is sent, parseResponse and getDefaultResponse both yield null, and
 * buildErrorMessage passes the status through unchanged.
 */
package org.mivaro.task;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.mivaro.api.DefaultTableApi;
import org.mivaro.content.Account;

public class CreateAccountWithFacebookRequest extends NetworkRequest {
    private String fbAccessToken, firstName, lastName, email, secretCode;
    private Account account;

    public CreateAccountWithFacebookRequest(Account account,
	    String fbAccessToken, String firstName, String lastName,
	    String email, String secretCode) {
	super(account);
	this.account = account;
	this.fbAccessToken = fbAccessToken;
	this.firstName = firstName;
	this.lastName = lastName;
	this.email = email;
	this.secretCode = secretCode;
    }

    @Override
    protected final boolean shouldAuthenticate() {
	return false;
    }

    @Override
    protected final String buildErrorMessage(String status) {
	return status;
    }

    @Override
    protected final Object parseResponse(String JSON) {
	return null;
    }

    @Override
    protected final void addParameters(HashMap parameters) {
	super.addParameters(parameters);
    }

    @Override
    protected Void getDefaultResponse() {
	return null;
    }

    @Override
    protected int getExpectedResponseCode() {
	return 201;
    }

    /**
     * Before each field is encoded, messageBody is set to an "Invalid ..." text naming that field,
     * so an UnsupportedEncodingException returns the message for the field being encoded. On
     * success the full body replaces it. A null name, email or secret code makes URLEncoder.encode
     * throw NullPointerException, which is not caught here.
     */
    @Override
    protected String getMessageBody() {
	String messageBody = "Invalid first name";
	StringBuilder sb = new StringBuilder();
	try {
	    sb.append("fb_access_token").append("=").append(this.fbAccessToken)
		    .append("&");
	    messageBody = "Invalid first name";
	    sb.append("first_name").append("=")
		    .append(URLEncoder.encode(this.firstName, "UTF-8"))
		    .append("&");
	    messageBody = "Invalid last name";
	    sb.append("last_name").append("=")
		    .append(URLEncoder.encode(this.lastName, "UTF-8"))
		    .append("&");
	    messageBody = "Invalid email address";
	    sb.append("email").append("=")
		    .append(URLEncoder.encode(this.email, "UTF-8")).append("&");
	    messageBody = "Invalid secret word";
	    sb.append("secret_code").append("=")
		    .append(URLEncoder.encode(this.secretCode, "UTF-8"));
	    messageBody = sb.toString();
	} catch (UnsupportedEncodingException e) {
	    // TODO: log
	}
	return messageBody;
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
	// Both the type and the id come from the constructor's account, and a malformed string leaves
	// the returned URL null.
	URL url = null;
	try {
	    url = new URL(DefaultTableApi.productionApiUrl + "/"
		    + this.account.getLocationType().getName() + "/"
		    + account.getId() + "/member");
	} catch (MalformedURLException e) {
	    // TODO log error
	}
	return url;
    }
}
