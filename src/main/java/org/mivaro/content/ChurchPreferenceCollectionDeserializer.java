/*
 * Turns a paged JSON response into a ChurchPreferenceCollection. It copies the counters from
 * "meta" and maps the "data" array into ChurchPreference objects. Those objects are appended to
 * the collection's list, which the collection creates on construction.
 */
package org.mivaro.content;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.mivaro.content.deserialization.TableContentMapper;

public class ChurchPreferenceCollectionDeserializer extends JsonDeserializer
{
	@Override
	public Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
		final ChurchPreferenceCollection churchPrefs = new ChurchPreferenceCollection();
		JsonNode mainNode = jp.getCodec().readTree(jp);
		final TableContentMapper mapper = new TableContentMapper();
		// meta is read with get, so it must be present; a missing counter key reads as 0 through
		// path and asInt.
		JsonNode metaNode = mainNode.get("meta");

		churchPrefs.currentPage = metaNode.path("current_page").asInt();
		churchPrefs.itemsPerPage = metaNode.path("items_per_page").asInt();
		churchPrefs.totalCount = metaNode.path("total_count").asInt();
		churchPrefs.totalPageCount = metaNode.path("total_page_count").asInt();


		JsonNode dataNode = mainNode.path("data");
		List<ChurchPreference> prefs = mapper.readValue(dataNode, new ChurchPreferenceCollectionDeserializer$1(this));
		// Appends to the list the collection already holds instead of replacing it.
		churchPrefs.preferences.addAll(prefs);

		return churchPrefs;
	}
}
