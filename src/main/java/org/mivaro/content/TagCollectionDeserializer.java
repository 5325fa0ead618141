/*
 * Builds a TagCollection from a paged JSON response. The page counters come from the meta object
 * and the tags come from the data array. The array is read through a fresh TableContentMapper, so
 * each element goes through the registered TagDeserializer.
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

public class TagCollectionDeserializer extends JsonDeserializer {

	@Override
	public Object deserialize(JsonParser jp, DeserializationContext ctxt)
			throws IOException {
		JsonNode jsonNode = jp.getCodec().readTree(jp);
		TableContentMapper objectMapper = new TableContentMapper();
		TagCollection collection = new TagCollection();
		
		JsonNode metaNode = jsonNode.get("meta");
		// The meta object must be present; a counter missing inside it reads as 0 through path and
		// asInt.
		collection.currentPage = metaNode.path("current_page").asInt();
		collection.itemsPerPage = metaNode.path("items_per_page").asInt();
		collection.totalCount = metaNode.path("total_count").asInt();
		collection.totalPageCount = metaNode.path("total_page_count").asInt();
		
		collection.items = objectMapper.readValue(jsonNode.path("data"), new TypeReference<List<Tag>> () {});
		
		return collection;
	}

}
