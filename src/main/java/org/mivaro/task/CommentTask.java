/*
 * Fetches one page of comments on an assignment and turns the reply into a CommentCollection.
 * NetworkRequest drives the request, and this class supplies what it needs: a GET method, a bearer
 * token from Authorization, query parameters chosen by content type, and a URL. The URL's prefix
 * depends on whether the current account is itself the share location. The response body goes
 * through parseComments, which falls back to an empty CommentCollection whenever the body is null
 * or deserialization throws.
 */
package org.mivaro.task;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.mivaro.api.DefaultTableApi;
import org.mivaro.auth.Authorization;
import org.mivaro.content.Account;
import org.mivaro.content.CommentCollection;
import org.mivaro.content.ContentType;
import org.mivaro.content.ShareLocation;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.utils.BaseApplication;

public class CommentTask extends NetworkRequest {
    private final ContentType contentType;
    private final long assignmentId;
    private final int page;
    private final int itemsPerPage;
    private final ShareLocation location;

    public CommentTask(Account account, ShareLocation location,
	    ContentType contentType,
	    long assignmentId, int page, int itemsPerPage) {
	super(account);
	// The location is checked up front because getURL reads its id and type every time it builds
	// the address.
	if (location == null) {
	    throw new IllegalArgumentException("ShareLocation cannot be null");
	}
	this.contentType = contentType;
	this.assignmentId = assignmentId;
	this.page = page;
	this.itemsPerPage = itemsPerPage;
	this.location = location;
    }

    @Override
    protected final boolean shouldAuthenticate() {
	return false;
    }

    @Override
    protected final String buildErrorMessage(String status) {
	return null;
    }

    /**
     * A null body and any exception thrown by the mapper both yield a fresh empty
     * CommentCollection from getDefaultResponse.
     */
    private CommentCollection parseComments(String body) {
	CommentCollection comments = null;
	if (body == null) {
	    comments = getDefaultResponse();
	    return comments;
	} else {
	    // create our content mapper
	    TableContentMapper contentMapper = new TableContentMapper();

	    // try and deserialize the response
	    try {
		comments = contentMapper.readValue(body,
			CommentCollection.class);

		// unable to deserialize the comments. set the default response
	    } catch (IOException e) {
		comments = getDefaultResponse();
	    } catch (Exception e) {
		comments = getDefaultResponse();
	    }
	}
	return comments;
    }

    @Override
    final void handleForbidden(Exception e) {
	// Nothing to do here
    }

    @Override
    protected final void addParameters(HashMap parameters) {
	// unique to each endpoint
	String idName = null;

	// Each content type sends its assignment id under its own key, and SHARED_ITEM uses the same
	// serve key as SERVE. For any other type the method returns early, so neither the id nor the
	// paging values are added.
	switch (contentType) {
	case PRAYER:
	    idName = "prayer_assignment_id";
	    break;
	case TOPIC:
	    idName = "topic_assignment_id";
	    break;
	case SERVE:
	    idName = "serve_assignment_id";
	    break;
	case SHARED_ITEM:
	    idName = "serve_assignment_id";
	    break;
	case LESSON:
	    idName = "lesson_assignment_id";
	    break;
	default:
	    return;
	}

	parameters.put(idName, Long.toString(this.assignmentId));
	// Paging values go out as decimal strings; page 2 with 20 items per page adds page=2 and
	// items_per_page=20.
	parameters.put("page", Integer.toString(this.page));
	parameters.put("items_per_page", Integer.toString(this.itemsPerPage));
    }

    @Override
    protected final Object parseResponse(String response) {
	return parseComments(response);
    }

    @Override
    protected CommentCollection getDefaultResponse() {
	return new CommentCollection();
    }

    @Override
    protected Method getMethod() {
	return Method.GET;
    }

    @Override
    protected String getOauthBearerToken() {
	return Authorization.getInstance(BaseApplication.getAppContext()).getAccessToken();
    }

    @Override
    protected URL getURL() {
	String urlPath = null;

	// The path segments mirror addParameters, with SHARED_ITEM again sharing the serve path, and
	// an unlisted type makes getURL return null. A PRAYER assignment 42 gives
	// /prayer/assignment/42/comment.
	switch (contentType) {
	case PRAYER:
	    urlPath = String.format("/prayer/assignment/%s/comment",
		    assignmentId);
	    break;
	case TOPIC:
	    urlPath = String.format("/topic/assignment/%s/comment",
		    assignmentId);
	    break;
	case SERVE:
	    urlPath = String
		    .format("/serve/assignment/%s/comment", assignmentId);
	    break;
	case SHARED_ITEM:
	    urlPath = String
		    .format("/serve/assignment/%s/comment", assignmentId);
	    break;
	case LESSON:
	    urlPath = String.format("/lesson/assignment/%s/comment",
		    assignmentId);
	    break;
	default:
	    return null;
	}

	// The prefix is taken from the application's current account, not from the account passed to
	// the constructor.
	Account account = BaseApplication.getCurrentAccount();
	String urlString = DefaultTableApi.productionApiUrl;
	// When the ids match, the URL is base/<location type name>/<location id><path>. Otherwise the
	// account's type and id come first: account 5 and location 9 give base/<account
	// type>/5/<location type>/9/prayer/assignment/42/comment.
	if (account.getId() == location.getId()) {
	    urlString += "/" + location.getLocationType().getName() + "/"
		    + location.getId() + urlPath;
	} else {
	    urlString += "/" + account.getLocationType().getName() + "/"
		    + account.getId() + "/"
		    + location.getLocationType().getName() + "/"
		    + location.getId() + urlPath;
	}

	// A malformed string leaves url null, and that null is what getURL returns.
	URL url = null;
	try {
	    url = new URL(urlString);
	} catch (MalformedURLException e) {
	    // TODO log error
	}
	return url;
    }
}
