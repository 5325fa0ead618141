/*
 * Maps a series JSON object onto the LessonSeries fields directly, taking the medium image either
 * as an object with a url or as a plain string.
 */
package org.mivaro.content;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

public class LessonSeriesDeserializer extends JsonDeserializer {

	@Override
	public Object deserialize(JsonParser json, DeserializationContext ctxt) throws IOException {
		
		LessonSeries series = new LessonSeries();
		JsonNode node = json.getCodec().readTree(json);
		
		series.id2 = node.path("id").asLong();
		// description and title must be present, since get is used; the other fields use path, so
		// absent dates become 0.
		series.description = node.get("description").asText();
		series.title3 = node.get("title").asText();
		series.dateRange = node.path("date_range").asText();
		series.lessonCount = node.path("lesson_count").asText();
		series.earliestLessonDate = node.path("earliest_lesson_date").asLong();
		series.latestLessonDate = node.path("latest_lesson_date").asLong();
		// For example, {"medium":{"url":"m.jpg"}} gives m.jpg, and {"medium":"m.jpg"} gives m.jpg
		// as well.
		if (node.path("image").path("medium").has("url")) {
			series.photoUrl2 = node.path("image").path("medium").path("url").asText();
		} else { 
			series.photoUrl2 = node.path("image").path("medium").asText();
		}
		
		return series;
	}

}
