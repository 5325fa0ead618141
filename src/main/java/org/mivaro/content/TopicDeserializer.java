/*
 * Builds a Topic from JSON by filling the common content fields first, then the post text, subject
 * and category id.
 */
package org.mivaro.content;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

public class TopicDeserializer extends JsonDeserializer {

	@Override
	public Object deserialize(JsonParser jp, DeserializationContext ctxt)
			throws IOException {

		Topic topic = new Topic();
		JsonNode jsonNode = jp.getCodec().readTree(jp);

		FullBaseItemDeserializerUtil.populateContent(topic, jsonNode);
		// Missing text keys become empty strings through path; a missing or non-numeric category
		// id becomes 0.
		topic.postText = jsonNode.path("post_text").asText();
		topic.subject = jsonNode.path("subject").asText();
		topic.categoryId = jsonNode.path("topic_category_id").asLong(0L);

		return topic;
	}

}
