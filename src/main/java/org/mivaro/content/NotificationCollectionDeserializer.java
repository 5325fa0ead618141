/*
 * Builds a NotificationCollection from a response holding a meta object of paging numbers and a
 * data array of notifications. The notifications are mapped through TableContentMapper, and the
 * paging numbers are written straight into the package-private fields of PagedCollection.
 */
package org.mivaro.content;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.ObjectCodec;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.type.TypeReference;
import org.mivaro.content.deserialization.TableContentMapper;

public class NotificationCollectionDeserializer extends JsonDeserializer {

    public NotificationCollectionDeserializer() {
        super();
    }

    public Object deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        ObjectCodec objectCodec = jsonParser.getCodec();
        JsonNode jsonNode = objectCodec.readTree(jsonParser);
        TableContentMapper mapper = new TableContentMapper();
        NotificationCollection collection = new NotificationCollection();
        // Read with get, so a response without meta fails with a NullPointerException on the next
        // line; inside meta, a missing key reads as 0.
        JsonNode meta = jsonNode.get("meta");
        collection.currentPage = meta.path("current_page").asInt();
        collection.itemsPerPage = meta.path("items_per_page").asInt();
        collection.totalCount = meta.path("total_count").asInt();
        collection.totalPageCount = meta.path("total_page_count").asInt();
        // The anonymous TypeReference keeps the List<Notification> element type for the mapper.
        collection.items = (List<Notification>) mapper.readValue(jsonNode.path("data"), new TypeReference<List<Notification>>() {});

        return collection;
    }
}
