/*
 * Builds a Serve from a JSON object tree. Base content fields come from
 * FullBaseItemDeserializerUtil first; then description, tasks, counts, sign-ups, date, status,
 * address and first category id are read from snake_case keys. A missing key gives path's missing
 * node, so asInt and asLong yield 0 and asText yields an empty string instead of failing.
 */
package org.mivaro.content;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.ObjectCodec;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.type.TypeReference;
import org.mivaro.content.deserialization.TableContentMapper;

public class ServeDeserializer extends JsonDeserializer {

    /**
     * The whole object is read into a tree first, so keys can be read in any order and read more
     * than once.
     */
    public Object deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException {

        Serve serve = new Serve();
        ObjectCodec oc = parser.getCodec();
        JsonNode node = oc.readTree(parser);

        FullBaseItemDeserializerUtil.populateContent(serve, node);

        serve.description = node.path("description").asText();
        TableContentMapper mapper = new TableContentMapper();
        // Tasks and sign-ups use a fresh TableContentMapper rather than the parser's codec.
        serve.tasks = mapper.readValue(node.path("tasks"), new TypeReference<List<Task>>() { });

        // The guard skips sorting when the mapped list is null or empty.
        if (serve.tasks != null && serve.tasks.size() > 0) {
            Collections.sort(serve.tasks, new Comparator() {
                public int compare(Object o1, Object o2) {
                    Task t1 = (Task) o1;
                    Task t2 = (Task) o2;
                    // Orders tasks alphabetically by description, so every task must have a
                    // non-null description.
                    return t1.getDescription().compareTo(t2.getDescription());
                }
            });
        }

        serve.peopleNeeded = node.path("people_needed").asInt();
        serve.signUpCount = node.path("signup_count").asInt();
        // Sets description again with the same value read above.
        serve.description = node.path("description").asText();

        // Sign-ups are replaced only when the key exists; otherwise the Serve keeps whatever
        // sign-ups it was created with.
        if (node.has("signups")) {
            serve.setSignUps(mapper.readValue(node.path("signups"), new TypeReference<List<ServeSignUp>>() { }));
        }

        serve.serveDate = node.path("serve_date").asLong();
        serve.serveDateType = node.path("serve_date_type").asText();
        serve.serveTypeDescription = node.path("type").path("description").asText();
        serve.itIsFinished = node.path("it_is_finished").asInt();
        serve.connectType = node.path("connect_type").asText();

        serve.address1 = node.path("address_1").asText();
        serve.address2 = node.path("address_2").asText();
        serve.city = node.path("city").asText();
        serve.state = node.path("state").asText();
        serve.zip = node.path("zip").asText();
        serve.country = node.path("country").asText();
        serve.addressType = node.path("address_type").asText();

        // For "categories": [{"id": 12}, {"id": 7}] categoryId becomes 12. An empty array makes
        // get(0) return null, so categoryId is left as it was; an entry without a numeric id gives
        // 0.
        if (node.has("categories")) {
            JsonNode categoryListNode = node.path("categories");
            if (categoryListNode.get(0) != null) {
                serve.categoryId = categoryListNode.get(0).path("id").asLong(0);
            }
        }

        return serve;
    }
}
