/*
 * Builds a PushNotificationDeviceCollection from a paged JSON response, taking the paging numbers
 * from meta and the devices from data.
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

public class PushNotificationDeviceCollectionDeserializer extends JsonDeserializer {
  @Override
  public Object deserialize(JsonParser parser, DeserializationContext context) throws IOException {
    PushNotificationDeviceCollection collection = new PushNotificationDeviceCollection();
    JsonNode rootNode = parser.getCodec().readTree(parser);
    TableContentMapper mapper = new TableContentMapper();

    // The meta key must be present. Each paging field is read with path(), so an absent one reads
    // as 0.
    JsonNode metaNode = rootNode.get("meta");
    collection.currentPage = metaNode.path("current_page").asInt();
    collection.itemsPerPage = metaNode.path("items_per_page").asInt();
    collection.totalCount = metaNode.path("total_count").asInt();
    collection.totalPageCount = metaNode.path("total_page_count").asInt();
    List<PushNotificationDevice> collectionItems = mapper.readValue(rootNode.path("data"), new TypeReference<List<PushNotificationDevice>>(){});
    // Entries are appended to the list the collection already created. With an empty data array,
    // getItems() therefore returns an empty list, not null.
    collection.items.addAll(collectionItems);
    return collection;
  }
}
