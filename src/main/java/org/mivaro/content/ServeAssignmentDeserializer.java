/*
 * Builds a ServeAssignment from one JSON tree. FullBaseItemDeserializerUtil fills the shared
 * assignment fields, then the nested content object is handed to a fresh TableContentMapper.
 */
package org.mivaro.content;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.mivaro.content.deserialization.TableContentMapper;

/**
 * Reads a need (serve) assignment. The serve comes from the "content" object and stays null when
 * that key is absent.
 */
public class ServeAssignmentDeserializer extends JsonDeserializer<ServeAssignment> {

	@Override
	public ServeAssignment deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
		ServeAssignment assignment = new ServeAssignment();
		JsonNode node = jp.getCodec().readTree(jp);
		// Runs before content is read, so the common fields are set even when the content key is
		// missing.
		FullBaseItemDeserializerUtil.populateAssignment(assignment, node);
		if (node.has("content")) {
			// Goes through ServeDeserializer.
			assignment.serve = new TableContentMapper().readValue(node.get("content"), Serve.class);
		}
		return assignment;
	}
}
