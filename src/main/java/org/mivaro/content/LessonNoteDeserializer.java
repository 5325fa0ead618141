/*
 * Builds a LessonNote by hand from a JSON tree, including its nested lesson summary and the id of
 * its first lesson assignment.
 */
package org.mivaro.content;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.mivaro.content.deserialization.TableContentMapper;

public class LessonNoteDeserializer extends JsonDeserializer {

	@Override
	public Object deserialize(JsonParser json, DeserializationContext ctxt) throws IOException {
		
		JsonNode node = json.getCodec().readTree(json);
		TableContentMapper mapper = new TableContentMapper();
		LessonNote note = new LessonNote();
		
		// These keys must be present, because get returns null for a missing key.
		note.id = node.get("id").asInt();
		note.lessonId = node.get("lesson_id").asLong();
		note.createdChurchMemberId = node.get("created_church_member_id").asLong();
		note.createdDate = node.get("created_date").asLong();
		note.modifiedDate = node.get("modified_date").asLong();
		note.note = node.get("note").asText();
		
		note.lesson = mapper.readValue(node.path("lesson"), LessonNoteLesson.class);
		JsonNode assignments = node.path("lesson_assignments");
		// A missing or empty lesson_assignments has size 0, which leaves assignmentId at 0; when
		// there are several entries, only the first entry's id is used.
		if (assignments.size() > 0) {
			note.assignmentId = assignments.get(0).get("id").asLong();	
		}		
		
		return note;
	}

}
