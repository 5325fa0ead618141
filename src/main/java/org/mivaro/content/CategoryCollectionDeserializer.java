/*
 * Turns a paged JSON response into a CategoryCollection. It first reads the whole input into a
 * tree, then copies the paging counters from the "meta" object. Finally, it maps the "data" array
 * into a list of Category through a fresh TableContentMapper.
 */
package org.mivaro.content;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.mivaro.content.deserialization.TableContentMapper;

public class CategoryCollectionDeserializer extends JsonDeserializer
{
	@Override
	public Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
		JsonNode mainNode = jp.getCodec().readTree(jp);
		TableContentMapper mapper = new TableContentMapper();
		
		CategoryCollection categoryCollection = new CategoryCollection();

		// meta is fetched with get, so the response must contain a meta object or the next line
		// throws; each counter uses path, so a missing key gives asInt's default of 0.
		JsonNode metaNode = mainNode.get("meta");
		categoryCollection.currentPage = metaNode.path("current_page").asInt();
		categoryCollection.itemsPerPage = metaNode.path("items_per_page").asInt();
		categoryCollection.totalCount = metaNode.path("total_count").asInt();
		categoryCollection.totalPageCount = metaNode.path("total_page_count").asInt();

		// path returns a missing node rather than null when "data" is absent, so this line itself
		// does not throw.
		JsonNode dataNode = mainNode.path("data");
		categoryCollection.items = mapper.readValue(dataNode, new CategoryCollectionDeserializer$1(this));

		return categoryCollection;
	}

}
