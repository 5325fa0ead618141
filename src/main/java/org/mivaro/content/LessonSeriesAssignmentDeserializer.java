/*
 * Builds a LessonSeriesAssignment from a JSON tree. FullBaseItemDeserializerUtil fills the shared
 * fields first. This class then sets the id and reads the nested "content" object as a
 * LessonSeries.
 */
package org.mivaro.content;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.mivaro.content.deserialization.TableContentMapper;

public class LessonSeriesAssignmentDeserializer extends JsonDeserializer {

	@Override
	public Object deserialize(JsonParser json, DeserializationContext ctxt) throws IOException {
		
		JsonNode node = json.getCodec().readTree(json);
		LessonSeriesAssignment lessonSeriesAssignment = new LessonSeriesAssignment();
		FullBaseItemDeserializerUtil.populateAssignment(lessonSeriesAssignment, node);	
		
		// Assigned after the shared population step, so this top-level id is the one that is kept.
		lessonSeriesAssignment.id = node.path("id").asLong();
		lessonSeriesAssignment.series = new TableContentMapper().readValue(
				node.get("content"), LessonSeries.class);
		
		return lessonSeriesAssignment;
	}
}
