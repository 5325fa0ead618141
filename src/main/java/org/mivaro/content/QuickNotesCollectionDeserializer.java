/*
 * Builds a QuickNotesCollection from a JSON object that has a "meta" object of paging counts and a
 * "data" array of notes. The whole tree is read first. Next, the four paging fields are copied
 * with asInt. Finally, the array is mapped to QuickNote objects through TableContentMapper and
 * appended to the collection's existing list.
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

public class QuickNotesCollectionDeserializer extends JsonDeserializer<QuickNotesCollection> {

	@Override
	public QuickNotesCollection deserialize(JsonParser parser,
			DeserializationContext context) throws IOException {

		QuickNotesCollection notes = new QuickNotesCollection();

		JsonNode root = parser.getCodec().readTree(parser);
		
		TableContentMapper cm = new TableContentMapper();
		
		JsonNode meta = root.get("meta");

		// path returns a missing node for an absent key, and asInt on that node gives 0, so any
		// count left out of meta becomes 0.
		notes.currentPage = meta.path("current_page").asInt();
		notes.itemsPerPage = meta.path("items_per_page").asInt();
		notes.totalCount = meta.path("total_count").asInt();
		notes.totalPageCount = meta.path("total_page_count").asInt();
		
		JsonNode data = root.path("data");
		
		List<QuickNote> items = null;

		TypeReference<List<QuickNote>> ref = new TypeReference<List<QuickNote>>(){};
		items = cm.readValue(data, ref);
	
		// Appends to the list that the QuickNotesCollection constructor created, rather than
		// replacing it.
		notes.notes.addAll(items);

		return notes;
	}
}
