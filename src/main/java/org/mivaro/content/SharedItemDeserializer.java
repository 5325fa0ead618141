/*
 * Builds a SharedItem from a JSON object tree. Base fields come from FullBaseItemDeserializerUtil,
 * then type, tasks, counts, date, finished flag, address and first category id are copied from
 * snake_case keys. Missing scalar keys read as 0 or an empty string.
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

public class SharedItemDeserializer extends JsonDeserializer {

    public Object deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException {

        SharedItem item = new SharedItem();
        ObjectCodec oc = parser.getCodec();
        JsonNode node = oc.readTree(parser);

        FullBaseItemDeserializerUtil.populateContent(item, node);

        item.description = node.path("description").asText();
        TableContentMapper mapper = new TableContentMapper();
        item.tasks = mapper.readValue(node.path("tasks"), new TypeReference<List<Task>>() { });
        // The type object must map to a non-null Type, because its id is read on the next line.
        item.type = mapper.readValue(node.path("type"), new TypeReference<Type>() { });
        // Keeps typeId in step with type, since getSummaryText in the assignment branches on it.
        item.setTypeId(item.type.getId());

        item.peopleNeeded = node.path("people_needed").asInt();
        item.signUpCount = node.path("signup_count").asInt();
        item.description = node.path("description").asText();
        item.serveDate = node.path("serve_date").asLong();
        item.serveDateType = node.path("serve_date_type").asText();
        item.serveTypeDescription = node.path("type").path("description").asText();
        // Converts the integer flag: 1 gives true, and any other value or a missing key gives
        // false.
        item.itIsFinished = node.path("it_is_finished").asInt() == 1;

        item.address1 = node.path("address_1").asText();
        item.address2 = node.path("address_2").asText();
        item.city = node.path("city").asText();
        item.state = node.path("state").asText();
        item.zip = node.path("zip").asText();
        item.country = node.path("country").asText();
        // Overwrites the "none" default, with an empty string when address_type is absent.
        item.addressType = node.path("address_type").asText();

        // Takes only the first category's id; an empty array leaves categoryId at 0, and an entry
        // without a numeric id gives 0.
        if (node.has("categories")) {
            JsonNode categoryListNode = node.path("categories");
            if (categoryListNode.get(0) != null) {
                item.categoryId = categoryListNode.get(0).path("id").asLong(0);
            }
        }
        return item;
    }
}
