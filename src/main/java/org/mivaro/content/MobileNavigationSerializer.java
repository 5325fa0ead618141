/*
 * Writes a MobileNavigation as one JSON object, each link becoming a field named by its key with
 * its value as a string.
 */
package org.mivaro.content;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

public class MobileNavigationSerializer extends JsonSerializer {

    public MobileNavigationSerializer() {
    }

    public void serialize(Object object, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        MobileNavigation navigation = (MobileNavigation)object;
        jsonGenerator.writeStartObject();
        // A null list gives an empty object {}.
        if (navigation.getLinks() != null) {
            for (MobileNavigation.MobileNavigationLink navigationLink : navigation.getLinks() ) {
                // Fields come out in list order.
                jsonGenerator.writeFieldName(navigationLink.key);
                jsonGenerator.writeString(navigationLink.value);
            }
        }
        jsonGenerator.writeEndObject();
    }
}
