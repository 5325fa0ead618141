/*
 * Turns a JSON object of string fields into a MobileNavigation, one link per field in field order;
 * MobileNavigationSerializer does the reverse.
 */
package org.mivaro.content;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.ObjectCodec;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

public class MobileNavigationDeserializer extends JsonDeserializer {

    public MobileNavigationDeserializer() {
    }

    public Object deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        MobileNavigation navigation = new MobileNavigation();
        List<MobileNavigation.MobileNavigationLink> links = new ArrayList<>();

        ObjectCodec objectCodec = jsonParser.getCodec();
        // The whole object is read as a tree so its field names can be walked.
        JsonNode linksNode = objectCodec.readTree(jsonParser);

        // Example: {"home":"/h","help":"/q"} yields a link home with /h and a link help with /q.
        Iterator<String> iterator = linksNode.getFieldNames();

        while (iterator.hasNext()) {
            String iteratorNameString = iterator.next();
            JsonNode jsonNode = linksNode.path(iteratorNameString);

            // Jackson gives null here for a value that is not a JSON string, so such a link gets a
            // null value.
            String jsonString = jsonNode.getTextValue();

            MobileNavigation.MobileNavigationLink navigationLink = navigation.new MobileNavigationLink();
            navigationLink.value = jsonString;
            navigationLink.key = iteratorNameString;
            links.add(navigationLink);
        }

        navigation.links = links;
        return navigation;
    }
}
