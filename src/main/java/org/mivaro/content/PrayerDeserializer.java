/*
 * Builds a Prayer from a JSON tree, filling the shared content fields first and then the
 * prayer-specific ones. It then takes background images from the author's avatar.
 */
package org.mivaro.content;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

/**
 * Deserializes a {@link Prayer} from the default server response format.
 */
public class PrayerDeserializer extends JsonDeserializer {

    @Override
    public Object deserialize(JsonParser parser, DeserializationContext context)
            throws IOException {
        JsonNode rootNode = parser.getCodec().readTree(parser);
        Prayer prayer = new Prayer();
        FullBaseItemDeserializerUtil.populateContent(prayer, rootNode);
        prayer.prayerText = rootNode.get("prayer").asText();
        // The flags arrive as integers, and only 1 counts as true. A value of 0 or 2, or a
        // non-numeric value, gives false.
        prayer.praise = rootNode.get("praise").asInt() == 1;
        prayer.urgent = rootNode.get("urgent").asInt() == 1;
        prayer.expirationDate = rootNode.get("expiration_date").asLong();
        prayer.anonymous = rootNode.get("anonymous").asInt() == 1;

        // Backgrounds are set only when the author, the avatar and the avatar id are all present.
        // The huge image is the main background, and the large image serves as both the fallback
        // and the low-resolution image.
        if (prayer.getAuthor() != null &&
                prayer.getAuthor().getAvatar() != null &&
                prayer.getAuthor().getAvatar().getId() != null) {
            prayer.backgroundImageUrl = prayer.getAuthor().getAvatar().getHuge();
            prayer.backgroundImageFallbackUrl = prayer.getAuthor().getAvatar().getLarge();
            prayer.lowResolutionBackgroundImageUrl = prayer.getAuthor().getAvatar().getLarge();
        }

        return prayer;
    }


}
