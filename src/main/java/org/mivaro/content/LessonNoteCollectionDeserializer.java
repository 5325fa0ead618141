/*
 * Reads one page of lesson notes from a JSON object that holds a "meta" block of paging counters
 * and a "data" array. TableContentMapper maps the array to LessonNote objects.
 */
package org.mivaro.content;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.type.TypeReference;
import org.mivaro.content.deserialization.TableContentMapper;

public class LessonNoteCollectionDeserializer extends JsonDeserializer {

	@Override
	public Object deserialize(JsonParser json, DeserializationContext ctxt) throws IOException {
		
		JsonNode root = json.getCodec().readTree(json);
		TableContentMapper mapper = new TableContentMapper();
		LessonNoteCollection collection = new LessonNoteCollection();
		
		// meta must be present, since get is used; each counter read with path falls back to 0
		// when missing.
		JsonNode meta = root.get("meta");
		collection.currentPage = meta.path("current_page").asInt();
		collection.itemsPerPage = meta.path("items_per_page").asInt();
		collection.totalCount = meta.path("total_count").asInt();
		collection.totalPageCount = meta.path("total_page_count").asInt();
		
		JsonNode data = root.path("data");
		collection.items = mapper.readValue(data, new TypeReference<List<LessonNote>>(){});

		return collection;
	}

}
