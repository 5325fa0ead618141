/*
 * Deletes an assignment through NetworkRequest using a DELETE request and a bearer token from
 * Authorization. getURL picks the assignment path from the assignment's type and prefixes it with
 * location segments. When the current account is not itself the location, the account's segments
 * are added in front. Responses are ignored: parseResponse and getDefaultResponse both give null.
 */
package org.mivaro.task;

import java.net.MalformedURLException;
import java.net.URL;

import org.mivaro.api.DefaultTableApi;
import org.mivaro.auth.Authorization;
import org.mivaro.content.Account;
import org.mivaro.content.Assignment;
import org.mivaro.content.ShareLocation;
import org.mivaro.utils.BaseApplication;

public class DeleteContentTask extends NetworkRequest {
    private ShareLocation location;
    private Assignment assignment;

    public DeleteContentTask(Account account, ShareLocation location,
	    Assignment assignment) {
	super(account);
	this.location = location;
	this.assignment = assignment;
    }

    @Override
    protected final boolean shouldAuthenticate() {
	return false;
    }

    @Override
    protected final String buildErrorMessage(String status) {
	return null;
    }

    @Override
    protected final Object parseResponse(String JSON) {
	return getDefaultResponse();
    }

    @Override
    protected Void getDefaultResponse() {
	return null;
    }

    @Override
    protected Method getMethod() {
	return Method.DELETE;
    }

    @Override
    protected String getOauthBearerToken() {
	return Authorization.getInstance(BaseApplication.getAppContext()).getAccessToken();
    }

    @Override
    protected URL getURL() {
	String endpoint = null;
	// PRAYER, TOPIC, SERVE and SHARED_ITEM can be deleted, with SHARED_ITEM sharing the serve
	// path. Any other type throws UnsupportedOperationException from getURL instead of returning
	// null.
	switch (assignment.getType()) {
	case PRAYER:
	    endpoint = "/prayer/assignment";
	    break;
	case TOPIC:
	    endpoint = "/topic/assignment";
	    break;
	case SERVE:
	    endpoint = "/serve/assignment";
	    break;
	case SHARED_ITEM:
	    endpoint = "/serve/assignment";
	    break;
	default:
	    throw new UnsupportedOperationException("Cannot delete this type of content");
	}

	// A TOPIC assignment with id 42 gives /topic/assignment/42.
	endpoint = String.format("%s/%s", endpoint, assignment.getId());

	// The current application account decides the prefix; the account given to the constructor is
	// only passed on to the superclass.
	Account account = BaseApplication.getCurrentAccount();
	String urlString = DefaultTableApi.productionApiUrl;

	// Matching ids give base/<location type>/<location id><endpoint>. Otherwise the result is
	// base/<account type>/<account id>/<location type>/<location id><endpoint>.
	if (account.getId() == location.getId()) {
	    urlString += "/" + location.getLocationType().getName() + "/"
		    + location.getId() + endpoint;
	} else {
	    urlString += "/" + account.getLocationType().getName() + "/"
		    + account.getId() + "/"
		    + location.getLocationType().getName() + "/"
		    + location.getId() + endpoint;
	}

	// A malformed string makes getURL return null.
	URL url = null;
	try {
	    url = new URL(urlString);
	} catch (MalformedURLException e) {
	    // TODO log error
	}
	return url;
    }
}
