/*
 * Turns a paged JSON response into a PrayerAssignmentPrayerCollection, copying the paging numbers
 * from meta and the item list from data.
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

public class PrayerAssignmentPrayerCollectionDeserializer extends JsonDeserializer {

  @Override
  public Object deserialize(JsonParser parser, DeserializationContext context) throws IOException {
    JsonNode rootNode = parser.getCodec().readTree(parser);
    TableContentMapper mapper = new TableContentMapper();
    PrayerAssignmentPrayerCollection assignments = new PrayerAssignmentPrayerCollection();
    // The meta key itself must be present. Each paging field is read with path(), so a missing one
    // becomes 0; for example, a meta without total_page_count gives a page count of 0.
    JsonNode metaNode = rootNode.get("meta");
    assignments.currentPage = metaNode.path("current_page").asInt();
    assignments.itemsPerPage = metaNode.path("items_per_page").asInt();
    assignments.totalCount = metaNode.path("total_count").asInt();
    assignments.totalPageCount = metaNode.path("total_page_count").asInt();
    // The anonymous TypeReference subclass keeps the element type at runtime, so each data entry
    // maps to a PrayerAssignmentPrayer.
    assignments.items = mapper.readValue(rootNode.path("data"), new TypeReference<List<PrayerAssignmentPrayer>>() {});
    return assignments;
  }
}
