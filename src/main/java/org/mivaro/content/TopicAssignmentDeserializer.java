/*
 * Reads a topic assignment from JSON. The shared assignment fields are filled first, then the
 * nested content object, if present, is parsed as a Topic.
 */
package org.mivaro.content;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.mivaro.content.deserialization.TableContentMapper;

public class TopicAssignmentDeserializer extends JsonDeserializer {

	@Override
	public Object deserialize(JsonParser jp, DeserializationContext ctxt)
			throws IOException {
		TopicAssignment assignment = new TopicAssignment();

		JsonNode jsonNode = jp.getCodec().readTree(jp);
		FullBaseItemDeserializerUtil.populateAssignment(assignment, jsonNode);
		if (jsonNode.has("content")) {
			// A new TableContentMapper routes the nested object to the registered
			// TopicDeserializer.
			TableContentMapper objectMapper = new TableContentMapper();
			assignment.topic = objectMapper.readValue(jsonNode.get("content"), Topic.class);
		}

		return assignment;
	}
	
}
