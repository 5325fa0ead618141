/*
 * Builds a StreamItem from a JSON object by reading id, assignment, rank, content_type and
 * expiration_date in turn.
 */
package org.mivaro.content;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.ObjectCodec;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.mivaro.content.deserialization.TableContentMapper;

public class StreamItemDeserializer extends JsonDeserializer {
    public Object deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException {
        ObjectCodec oc = parser.getCodec();
        JsonNode node = oc.readTree(parser);

        StreamItem item = new StreamItem();

        // Every key read here is required: get returns null for an absent key, and the call on it
        // would throw a NullPointerException.
        item.streamItemId = node.get("id").asLong();
        TableContentMapper mapper = new TableContentMapper();
        // The assignment subtree is mapped to Assignment by a fresh TableContentMapper, not by the
        // parser's codec.
        item.assignment = mapper.readValue(node.get("assignment"), Assignment.class);
        item.rank = node.get("rank").asLong();
        item.contentTypeName = node.get("content_type").asText();
        item.expirationDate = node.get("expiration_date").asLong();

        return item;
    }
}
