/*
 * Builds a PrayerAssignment by hand from a JSON tree. The shared assignment fields are filled
 * first, then the prayer count, then the nested content object read as a Prayer.
 */
package org.mivaro.content;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.mivaro.content.deserialization.TableContentMapper;

/**
 * Deserializes a {@link PrayerAssignment} from the default server response format.
 */
public class PrayerAssignmentDeserializer extends JsonDeserializer {

    @Override
    public Object deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        PrayerAssignment assignment = new PrayerAssignment();
        JsonNode node = jsonParser.getCodec().readTree(jsonParser);
        FullBaseItemDeserializerUtil.populateAssignment(assignment, node);
        // JsonNode.get() returns null for a missing key, so prayer_count and content must both be
        // present in the response.
        assignment.prayerCount = node.get("prayer_count").asInt();
        assignment.content = new TableContentMapper().readValue(node.get("content"), Prayer.class);
        return assignment;
    }
}
