/*
 * Turns a paged stream response into a StreamCollection. Paging counters come from the meta
 * object, and the data array is mapped into StreamItem objects by a TableContentMapper.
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

public class StreamCollectionDeserializer extends JsonDeserializer {
    public Object deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException {

        StreamCollection collection = new StreamCollection();

        ObjectCodec oc = parser.getCodec();
        JsonNode node = oc.readTree(parser);

        // get returns null when meta is absent, and the following reads would then throw a
        // NullPointerException.
        JsonNode meta = node.get("meta");
        collection.currentPage = meta.path("current_page").asInt();
        collection.itemsPerPage = meta.path("items_per_page").asInt();
        collection.totalCount = meta.path("total_count").asInt();
        collection.totalPageCount = meta.path("total_page_count").asInt();

        JsonNode data = node.path("data");

        TableContentMapper mapper = new TableContentMapper();
        // Assigns the mapped list directly instead of appending, so items is whatever the mapper
        // returns for data.
        collection.items = mapper.readValue(
                data,
                new TypeReference<List<StreamItem>>() {
                }
        );

        return collection;
    }
}
