/*
 * Builds a RequestCollection from a JSON object that has a "meta" object of paging counts and a
 * "data" array of requests. The tree is read whole, and the four paging fields are copied with
 * asInt. An absent count comes back as 0 through path. The array is then mapped to Request objects
 * through TableContentMapper.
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

public class RequestCollectionDeserializer extends JsonDeserializer<RequestCollection> {

	@Override
	public RequestCollection deserialize(JsonParser parser, DeserializationContext context)
			throws IOException {

		JsonNode root = parser.getCodec().readTree(parser);
		TableContentMapper cm = new TableContentMapper();
		List<Request> requests = null;
		RequestCollection rc = new RequestCollection();
		
		JsonNode meta = root.get("meta");

		rc.currentPage = meta.path("current_page").asInt();
		rc.itemsPerPage = meta.path("items_per_page").asInt();
		rc.totalCount = meta.path("total_count").asInt();
		rc.totalPageCount = meta.path("total_page_count").asInt();
		
		JsonNode data = root.path("data");

		TypeReference<List<Request>> ref = new TypeReference<List<Request>>(){};
		requests = cm.readValue(data, ref);
	
		// The mapped list is assigned, not copied, so the collection holds the same list instance
		// that TableContentMapper returned.
		rc.requests = requests;

		return rc;
	}

}
