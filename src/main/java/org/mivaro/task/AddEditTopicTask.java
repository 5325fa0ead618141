/*
 * Creates or edits a topic across the given locations through AddContentTask.submitContent. It
 * sends the subject and text, plus a category and file bin id when they are given.
 */
package org.mivaro.task;

import java.util.HashMap;
import java.util.List;

import org.mivaro.content.Account;
import org.mivaro.content.ShareLocation;

public class AddEditTopicTask extends AddContentTask {

	private final Long topicId;
	final String subject;
	final String postText;
	final long categoryId;
	final String fileBinId;

	public AddEditTopicTask (final Account account,
	                         final List<ShareLocation> locations,
	                         final Long topicId,
	                         final String subject,
	                         final String postText,
	                         final long categoryId,
	                         final String fileBinId) {

		super(account, locations);
		this.topicId = topicId;
		this.subject = subject;
		this.postText = postText;
		this.categoryId = categoryId;
		this.fileBinId = fileBinId;
	}

	@Override
	protected List<AddContentResult> doInBackground (final Void... params) {
		final HashMap<String, String> postParams = new HashMap<String, String>() {{
			put("subject", subject);
			put("post_text", postText);
			// A category id of 0 means none and leaves the field out.
			if (categoryId != 0) {
				put("topic_category_id", String.valueOf(categoryId));
			}

			// The file bin id is sent only when it is non-null and non-empty.
			if (fileBinId != null && fileBinId.length() != 0) {
				put("filebin_id", fileBinId);
			}
		}};

		// A null topicId posts to "/topic/assignment" expecting 201; otherwise it posts to
		// "/topic/assignment/<id>" expecting 200.
		return topicId == null ? submitContent(postParams, "/topic/assignment", 201) :
				submitContent(postParams, String.format("%s/%s",
						"/topic/assignment", Long.toString(topicId)), 200);
	}
}
