/*
 * Creates or edits a comment on an assignment in a background task. The content type selects the
 * assignment path and the id parameter name. Whether a comment id is present decides between
 * creating and editing. doInBackground returns the parsed Comment, or null on any failure.
 */
package org.mivaro.task;

import java.util.HashMap;

import org.codehaus.jackson.JsonNode;
import org.mivaro.content.Comment;
import org.mivaro.content.ContentType;
import org.mivaro.content.ShareLocation;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class AddEditCommentTask extends CallbackAsyncTask {
	private final ShareLocation location;
	private final ContentType contentType;
	final long contentId;
	final String comment;

	/**
	 * Null means a new comment; only the five-argument constructor sets it.
	 */
	private Long commentId;

	public AddEditCommentTask (final ShareLocation location,
	                           final ContentType contentType,
	                           final long contentId,
	                           final String comment) {
		this.location = location;
		this.contentType = contentType;
		this.contentId = contentId;
		this.comment = comment;
	}

	public AddEditCommentTask (final ShareLocation location,
	                           final ContentType contentType,
	                           final long contentId,
	                           final String comment,
	                           final long commentId) {
		this.location = location;
		this.contentType = contentType;
		this.contentId = contentId;
		this.comment = comment;
		this.commentId = commentId;
	}

	private Comment saveComment () {
		String uri;
		final String contentKey;

		// SHARED_ITEM uses the serve path and key; any type not listed returns null without
		// sending anything.
		switch (contentType) {

			case PRAYER:
				uri = "/prayer/assignment/%s/comment";
				contentKey = "prayer_assignment_id";
				break;

			case TOPIC:
				uri = "/topic/assignment/%s/comment";
				contentKey = "topic_assignment_id";
				break;

			case SERVE:
				uri = "/serve/assignment/%s/comment";
				contentKey = "serve_assignment_id";
				break;

			case SHARED_ITEM:
				uri = "/serve/assignment/%s/comment";
				contentKey = "serve_assignment_id";
				break;

			case LESSON:
				uri = "/lesson/assignment/%s/comment";
				contentKey = "lesson_assignment_id";
				break;

			default:
				return null;
		}

		try {
			final HashMap<String, String> params = new HashMap<String, String>() {{
				put(contentKey, String.valueOf(contentId));
				put("comment", comment);
			}};

			// For example PRAYER with content id 7 and comment id 3 gives the API path followed by
			// "/prayer/assignment/7/comment/3".
			uri = BaseApplication.getApiPath(false) + String.format(uri, contentId);
			if (commentId != null) {
				uri = uri + "/" + commentId;
			}

			// Creation expects 201 and an edit expects 200.
			int expectedResult = commentId == null ? 201 : 200;
			String result = BaseApplication.getServer().getWithParams(uri, params,
					expectedResult);

			TableContentMapper mapper = new TableContentMapper();
			JsonNode rootNode = mapper.readTree(result);

			// Reads the comment from a "data" wrapper when the response has one, otherwise from
			// the root.
			return mapper.readValue(rootNode.has("data") ? rootNode.path("data") : rootNode,
					Comment.class);

		} catch (UnauthorizedException e) {
			unauthorized = true;
		} catch (ForbiddenException e) {
			handleForbidden(e);
		} catch (Exception e) {
			setResultAndError(null, e);
		}
		// Reached only after a caught failure, which has already been recorded.
		return null;
	}

	@Override
	protected Object doInBackground (final Object[] params) {
		return saveComment();
	}

}
