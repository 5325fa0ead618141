/*
 * Flags a set of comments on one assignment with the given reason and returns the ids that
 * succeeded. The content type picks the API path prefix. Each non-null id is then sent as its own
 * request with a "reason" parameter, and status 201 is expected. An authorization or permission
 * failure stops the loop and returns null. Any other failure is remembered, and the loop goes on
 * with the next id.
 */
package org.mivaro.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.mivaro.content.ContentType;
import org.mivaro.content.ShareLocation;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class FlagCommentTask extends CallbackAsyncTask {

    private final ShareLocation location;
    private final ContentType contentType;
    private final long assignmentId;
    private final Long[] commentIds;
    private final String reason;

    public FlagCommentTask(ShareLocation location, ContentType contentType, long assignmentId, Long[] commentIds, String reason) {
        this.location = location;
        this.contentType = contentType;
        this.assignmentId = assignmentId;
        this.commentIds = commentIds;
        this.reason = reason;
    }

    /**
     * The prefix is built once, then commentIds are walked in order. For assignment 42 and comment
     * 9 of type SERVE or SHARED_ITEM, the request goes to getApiUrl(true) +
     * "/serve/assignment/42/comment/9/flag".
     */
    private List<Long> flagComments() {
        List<Long> deletedList =  new ArrayList<>();
        String path;
        switch (contentType) {
            case TOPIC:
                path = String.format("/topic/assignment/%s/comment", assignmentId);
                break;
            case SERVE:
            case SHARED_ITEM:
                path = String.format("/serve/assignment/%s/comment", assignmentId);
                break;
            case PRAYER:
                path = String.format("/prayer/assignment/%s/comment", assignmentId);
                break;
            case LESSON:
                path = String.format("/lesson/assignment/%s/comment", assignmentId);
                break;
            default:
                // A content type outside the four handled here records an error and returns null
                // before any request is sent.
                setResultAndError(null, new Exception("Unknown content type"));
                return null;
        }
        boolean errorDeleting = false;
        // Null ids are skipped and do not count as a failure.
        for (Long id : commentIds) {
            if (id != null) {
                String commentPath = String.format("/%s", id);
                HashMap<String, String> map = new HashMap<>();
                String reasonPath = String.format("%s%s/flag", BaseApplication.getApiUrl(true), path + commentPath);
                try {
                    map.put("reason", reason);
                BaseApplication.getServer().getWithParams(reasonPath, map, 201);
                    deletedList.add(id);
                } catch (UnauthorizedException e) {
                    // Ids flagged before this point are not reported, because null is returned
                    // instead of deletedList.
                    unauthorized = true;
                    return null;
                } catch (ForbiddenException e) {
                    handleForbidden(e);
                    return null;
                } catch (Exception e) {
                    errorDeleting = true;
                }
            }
        }
        // When at least one request failed, the partial list is set as the result together with an
        // error, and it is also returned.
        if (errorDeleting)
            setResultAndError(deletedList, new Exception("Unable to flag all comments"));
        return deletedList;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return flagComments();
    }
}
