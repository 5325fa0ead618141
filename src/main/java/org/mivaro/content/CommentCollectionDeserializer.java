/*
 * Turns a paged JSON response into a CommentCollection. It copies the counters from "meta" and
 * maps the "data" array into Comment objects. That list replaces the collection's initial empty
 * list.
 */
package org.mivaro.content;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.mivaro.content.deserialization.TableContentMapper;

public class CommentCollectionDeserializer extends JsonDeserializer
{
	@Override
	public Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
		JsonNode mainNode = jp.getCodec().readTree(jp);
		TableContentMapper mapper = new TableContentMapper();
		
		CommentCollection comments = new CommentCollection();

		// meta is read with get, so it must be present; each missing counter key reads as 0.
		JsonNode metaNode = mainNode.get("meta");
		comments.currentPage = metaNode.path("current_page").asInt();
		comments.itemsPerPage = metaNode.path("items_per_page").asInt();
		comments.totalCount = metaNode.path("total_count").asInt();
		comments.totalPageCount = metaNode.path("total_page_count").asInt();


		JsonNode dataNode = mainNode.path("data");
		// Replaces the initial list, unlike the church preference deserializer, which appends.
		comments.comments = mapper.readValue(dataNode, new CommentCollectionDeserializer$1(this));

		return comments;
	}

}
