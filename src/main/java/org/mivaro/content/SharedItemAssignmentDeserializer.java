/*
 * Builds a SharedItemAssignment from one JSON tree. FullBaseItemDeserializerUtil fills the shared
 * assignment fields first, then the nested content object is read as a SharedItem by a fresh
 * TableContentMapper.
 */
package org.mivaro.content;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.mivaro.content.deserialization.TableContentMapper;

/**
 * Reads a shared item assignment. The item comes from the "content" object and stays null when
 * that key is absent.
 */
public class SharedItemAssignmentDeserializer extends JsonDeserializer<SharedItemAssignment> {

	@Override
	public SharedItemAssignment deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
		SharedItemAssignment assignment = new SharedItemAssignment();
		JsonNode node = jp.getCodec().readTree(jp);
		// Fills the common fields before content is looked at, so they are set even when content
		// is missing.
		FullBaseItemDeserializerUtil.populateAssignment(assignment, node);
		if (node.has("content")) {
			// Goes through SharedItemDeserializer.
			assignment.content = new TableContentMapper().readValue(node.get("content"), SharedItem.class);
		}
		return assignment;
	}
}
