/*
 * Turns a lesson JSON object into a Lesson by copying scalar fields and then resolving the parts
 * whose shape varies. series may be one object or an array, and live_stream may be an array or a
 * single object. Each image size may be an object with a url or a plain string. The background
 * image tries huge, then large; the low-resolution image tries small, then medium.
 */
package org.mivaro.content;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.type.TypeReference;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.utils.Logger;

public class LessonDeserializer extends JsonDeserializer {
	
	private Lesson parseLesson(JsonParser json) throws IOException {
		Lesson lesson = new Lesson();
		
		JsonNode node = json.getCodec().readTree(json);
		
		// Keys read with get must be present in the JSON; given_date uses path and becomes 0 when
		// absent.
		lesson.id = node.get("id").asInt();
		lesson.description = node.get("description").asText();
		lesson.originalOutline = node.get("original_outline").asText();
		lesson.title2 = node.get("title").asText();
		lesson.archiveAudio = node.get("archive_audio").asText();
		lesson.archiveVideoFallback = node.get("archive_video").asText();
		lesson.speaker = node.get("speaker").asText();
		lesson.givenDate = node.path("given_date").asLong();
		
		// When archive_video_android is absent, archiveVideo is the empty string rather than null;
		// archive_video goes to archiveVideoFallback instead.
		if (node.get("archive_video_android") != null) {
			lesson.archiveVideo = node.get("archive_video_android").asText();
		} else {
			lesson.archiveVideo = "";
		}
		
		TableContentMapper mapper = new TableContentMapper();
		
		JsonNode series = node.get("series");
		JsonNode liveStreams = node.get("live_stream");
		
		// An array fills seriesList and leaves series unset; an object fills series and leaves
		// seriesList unset.
		if (series != null) { 
			if (series.isArray()) { 
				lesson.seriesList =  mapper.readValue(series, new TypeReference<List<LessonSeries>>(){});
			} else {
				lesson.series = mapper.readValue(series, LessonSeries.class);
			}
		}
		
		if (liveStreams != null) {
			// If reading a list fails, the node is retried as one object and wrapped in a
			// one-element list; if that also fails, the error is logged and liveStreams stays
			// unset.
			try {
				lesson.liveStreams = mapper.readValue(liveStreams, new TypeReference<List<LessonLiveStream>>(){});
			} catch (Exception ex) {
				// Fall back to a single live stream object
				try {
					LessonLiveStream ll = mapper.readValue(liveStreams, LessonLiveStream.class);
					if(ll!=null){
						lesson.liveStreams = new ArrayList<LessonLiveStream>();
						lesson.liveStreams.add(ll);
					}
				}
				catch(Exception ex2){
					Logger.getInstance().logException("LessonDeserializer", "", ex2);
				}
				
			}
		}
		
		
		if (node.path("image").path("huge").has("url")) {
			lesson.backgroundImageUrl = node.path("image").path("huge").path("url").asText();
		} else {
			lesson.backgroundImageUrl = node.path("image").path("huge").asText();
		}
		
		// When huge gives null or empty text, large is tried instead; for example huge "" with
		// large {"url":"a.jpg"} gives a.jpg.
		if (lesson.backgroundImageUrl == null || lesson.backgroundImageUrl.length() == 0) {
			if (node.path("image").path("large").has("url")) {
				lesson.backgroundImageUrl = node.path("image").path("large").path("url").asText();
			} else { 
				lesson.backgroundImageUrl = node.path("image").path("large").asText();
			}
		}
		
		if (node.path("image").path("small").has("url")) {
			lesson.lowResolutionBackgroundImageUrl = node.path("image").path("small").path("url").asText();
		} else { 
			lesson.lowResolutionBackgroundImageUrl = node.path("image").path("small").asText();
		}
		
		// Same fallback for the low-resolution image: medium is used only when small gives null or
		// empty text.
		if (lesson.lowResolutionBackgroundImageUrl == null || lesson.lowResolutionBackgroundImageUrl.length() == 0) {
			if (node.path("image").path("medium").has("url")) {
				lesson.lowResolutionBackgroundImageUrl = node.path("image").path("medium").path("url").asText();
			} else { 
				lesson.lowResolutionBackgroundImageUrl = node.path("image").path("medium").asText();
			}
		}

		return lesson;
	}
	
	@Override
	public Object deserialize(JsonParser json, DeserializationContext ctxt)
			throws IOException {
		
		Lesson lesson = parseLesson(json);
		return lesson;
	}
}
