/*
 * Builds a LessonAssignment from a JSON tree. FullBaseItemDeserializerUtil fills the shared
 * assignment fields first. This class then sets the top-level id and reads the nested "content"
 * object as a Lesson.
 */
package org.mivaro.content;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.mivaro.content.deserialization.TableContentMapper;

public class LessonAssignmentDeserializer extends JsonDeserializer {

	@Override
	public Object deserialize(JsonParser json, DeserializationContext ctxt) throws IOException {
		
		JsonNode node = json.getCodec().readTree(json);
		LessonAssignment lessonAssignment = new LessonAssignment();
		FullBaseItemDeserializerUtil.populateAssignment(lessonAssignment, node);	
		
		// Set after the shared population step, so the top-level id is the value that is kept.
		lessonAssignment.id = node.path("id").asLong();
		lessonAssignment.lesson = new TableContentMapper().readValue(
				node.get("content"), Lesson.class);
		
		return lessonAssignment;
	}
}
