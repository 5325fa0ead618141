package org.mivaro.content;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.mivaro.content.deserialization.TableContentMapper;

/**
 * Picks the concrete subclass from which id key is present. The order is serve, topic, prayer,
 * then lesson, and the first match wins. Returns null if none is present.
 */
public class AssignmentDeserializer extends JsonDeserializer {

    @Override
    public Object deserialize(JsonParser jsonParser, DeserializationContext ctxt) throws IOException {
        JsonNode node = jsonParser.getCodec().readTree(jsonParser);
        Assignment typedAssignment = null;
        TableContentMapper mapper = new TableContentMapper();
        if (node.has("serve_id")) {
            // Serve nodes need content. Its type.id is 1 when absent: a Serve that the app saved
            // (LocationStream.summarize) writes no type, as every Serve is of type 1.
            int contentType = node.get("content")
                    .path("type")
                    .path("id")
                    .asInt(1);
            // content type id 1 is a serve, any other serve-linked content is a shared item
            if (contentType == 1) {
                typedAssignment = mapper.readValue(node, ServeAssignment.class);
            } else {
                typedAssignment = mapper.readValue(node, SharedItemAssignment.class);
            }
        } else if (node.has("topic_id")) {
            typedAssignment = mapper.readValue(node, TopicAssignment.class);
        } else if (node.has("prayer_id")) {
            typedAssignment = mapper.readValue(node, PrayerAssignment.class);
        } else if (node.has("lesson_id")) {
            typedAssignment = mapper.readValue(node, LessonAssignment.class);
        }
        return typedAssignment;
    }
}
