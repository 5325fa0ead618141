/*
 * Builds a FriendCollection from a response tree: the page counters come from the meta object and
 * the friend list is bound with a TableContentMapper, and the collection's fields are written
 * directly since they share the package.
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

/**
 * Reads the paging info from "meta" and the friends from "data".
 */
public class FriendCollectionDeserializer extends JsonDeserializer {

	@Override
	public Object deserialize(JsonParser jp, DeserializationContext ctx) throws IOException {
		JsonNode node = jp.getCodec().readTree(jp);
		final TableContentMapper mapper = new TableContentMapper();
		final FriendCollection collection = new FriendCollection();
		// A response without meta throws NullPointerException on the next line; a counter missing
		// inside meta reads as 0, because path yields a missing node.
		final JsonNode meta = node.get("meta");
		collection.currentPage = meta.path("current_page").asInt();
		collection.itemsPerPage = meta.path("items_per_page").asInt();
		collection.totalCount = meta.path("total_count").asInt();
		collection.totalPageCount = meta.path("total_page_count").asInt();
		// Each element of data becomes a Friend, whose own annotation makes it ignore unknown
		// keys.
		collection.items = mapper.readValue(node.path("data"), new TypeReference<List<Friend>>() {});
		return collection;
	}
}
