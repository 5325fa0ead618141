/*
 * Carries a discussion topic's post text, subject and category id on top of the common Content
 * fields; TopicDeserializer fills these fields from the same JSON keys named in the annotations.
 */
package org.mivaro.content;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Topic extends Content {

	private static String simpleName = Topic.class.getSimpleName();

	@JsonProperty("post_text")
	String postText;
	@JsonProperty("subject")
	String subject;
	@JsonProperty("topic_category_id")
	long categoryId;

	/**
	 * @return the categoryId
	 */
	public long getCategoryId() {
		return this.categoryId;
	}

	/**
	 * @return the post
	 */
	public String getPost() {
		return this.postText;
	}
}
