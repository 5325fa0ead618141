/*
 * Deletes a batch of comments on one assignment in the background and returns the ids it actually
 * deleted. The content type picks the assignment path, then each non-null comment id gets its own
 * DELETE request expecting 200. Authorization failures stop the batch and return null. Other
 * per-comment failures are skipped and reported once at the end, together with the partial list.
 */
package org.mivaro.task;

import java.util.ArrayList;
import java.util.List;

import org.mivaro.content.ContentType;
import org.mivaro.content.ShareLocation;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class DeleteCommentTask extends CallbackAsyncTask {
    private final ShareLocation location;
    private final ContentType contentType;
    private final long assignmentId;
    private final Long[] commentIds;

    public DeleteCommentTask(ShareLocation location, ContentType contentType,
	    long assignmentId, Long[] commentIds) {
	super();
	this.location = location;
	this.contentType = contentType;
	this.assignmentId = assignmentId;
	this.commentIds = commentIds;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
	return deleteComments();
    }

    private List<Long> deleteComments() {
	List<Long> result = new ArrayList<Long>();

	{
	    String urlPath = null;
	    // SHARED_ITEM and SERVE share the serve path. Any other type records an error and returns
	    // null before any request is made.
	    switch (contentType) {
	    case PRAYER:
		urlPath = String.format("/prayer/assignment/%s/comment",
			assignmentId);
		break;
	    case TOPIC:
		urlPath = String
			.format("/topic/assignment/%s/comment", assignmentId);
		break;
	    case LESSON:
		urlPath = String.format("/lesson/assignment/%s/comment",
			assignmentId);
		break;
	    case SHARED_ITEM:
		urlPath = String.format("/serve/assignment/%s/comment",
			assignmentId);
		break;
	    case SERVE:
		urlPath = String.format("/serve/assignment/%s/comment",
			assignmentId);
		break;
	    default:
		setResultAndError(null, new Exception("Unknown content type"));
		return null;
	    }

	    boolean success = true;
	    // A null commentIds array throws NullPointerException here.
	    for (Long id : commentIds) {
		// skip missing ids
		if (id == null) {
		    continue;
		}

		// The full URL is the API base from getApiUrl(true) plus the path and the id, e.g.
		// <base>/topic/assignment/42/comment/7.
		String commentUrlPath = BaseApplication.getApiUrl(true)
			+ urlPath
			+ String.format("/%s", id);
		try {
		    BaseApplication.getServer().deleteResource(commentUrlPath,
			    200, null, true);
		    // Only ids whose DELETE returned without an exception are collected.
		    result.add(id);
		} catch (UnauthorizedException e) {
		    // Unauthorized and forbidden replies end the loop and discard the ids already deleted,
		    // so the method returns null. The remaining ids are not attempted.
		    unauthorized = true;
		    result = null;
		    break;
		} catch (ForbiddenException e) {
		    handleForbidden(e);
		    result = null;
		    break;
		} catch (Exception e) {
		    // keep deleting the rest, report at the end
		    success = false;
		    continue;
		}
	    }
	    // For ids [1, null, 3] where 3 fails, the result is [1] and an error is recorded with it.
	    // When nothing fails, no error is set.
	    if (result != null && !success) {
		setResultAndError(result,
			new Exception("Unable to delete all comments"));
	    }
	}
	return result;
    }
}
