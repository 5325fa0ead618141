/*
 * Presents a Topic as an assignment. Text, images, category and ids are read from the wrapped
 * topic, the summary line shows the comment count, and the type is always TOPIC.
 */
package org.mivaro.content;

import android.content.res.Resources;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.table.pillarbiblefellowship.R;
import org.mivaro.utils.MarkdownUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TopicAssignment extends Assignment {

	/**
	 * TopicAssignmentDeserializer sets this only when the JSON has a content field; every
	 * delegating method here reads it.
	 */
	Topic topic;

	@Override
	public final String getSummaryText(Resources resources) {
		return getCommentCountText(resources);
	}

	@Override
	public int getBackgroundImageResourceId() {
		return R.drawable.background_crowd2;
	}

	public long getCategoryId() {
		return topic.getCategoryId();
	}

	@Override
	Content getContent() {
		return topic;
	}

	@Override
	public String getContentText() {
		// The post text passes through MarkdownUtils.replaceImages, while getRawContentText
		// returns it unchanged.
		return MarkdownUtils.replaceImages(topic.getPost());
	}

	@Override
	public String getContentTypeName() {
		return ContentType.TOPIC.toString();
	}

	@Override
	public String[] getMarkDownImages() {
		return MarkdownUtils.extractImageUrls(topic.getPost());
	}

	public String getPost() {
		return topic.getPost();
	}

	@Override
	public String getRawContentText() {
		return topic.getPost();
	}

	@JsonProperty("topic_id")
	public long getTopicId() {
		return topic.getId();
	}

	@Override
	public ContentType getType() {
		return ContentType.TOPIC;
	}
}
