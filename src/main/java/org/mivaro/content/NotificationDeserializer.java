/*
 * Decodes one notification object from JSON into a Notification. Top-level fields give the id,
 * model, read state, date and message, while the nested variables object gives the member and the
 * linked content, whose name becomes a ContentType in two steps.
 */
package org.mivaro.content;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.ObjectCodec;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

public class NotificationDeserializer extends JsonDeserializer {

    public NotificationDeserializer() {
    }

    public Object deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        int contentIndex = -1;

        ObjectCodec objectCodec = jsonParser.getCodec();
        JsonNode jsonNode = objectCodec.readTree(jsonParser);
        JsonNode payload;
        String text;
        Notification notification = new Notification();

        // Missing numeric fields read as 0 through path and asLong, so an absent id gives 0, not
        // the -1 default.
        notification.id = jsonNode.path("id").asLong();

        // Case-insensitive; any other or missing model becomes UNKNOWN.
        switch (jsonNode.path("model").asText().toLowerCase()) {
            case "church":
                notification.model = LocationType.CHURCH;
                break;
            case "campus":
                notification.model = LocationType.CAMPUS;
                break;
            case "group":
                notification.model = LocationType.GROUP;
                break;
            default:
                notification.model = LocationType.UNKNOWN;
        }

        notification.modelId = jsonNode.path("model_id").asLong();
        notification.churchMemberId = jsonNode.path("church_member_id").asLong();
        notification.type = jsonNode.path("type").asText();
        notification.readFlag = jsonNode.path("read").asInt();
        // created_date is in seconds; multiplying by 1000 gives the milliseconds Date expects, so
        // 1 becomes 1000.
        notification.createdDate = new Date(jsonNode.path("created_date").asLong() * 1000);
        notification.textOnlyTemplate = jsonNode.path("text_only_template").asText();
        // The rendered template text, not the raw template, becomes the message.
        notification.message = jsonNode.path("rendered_text_only_template").asText();

        payload = jsonNode.path("variables");
        notification.memberId = payload.path("member_id").asLong();
        notification.firstName = payload.path("first_name").asText();
        notification.lastName = payload.path("last_name").asText();
        notification.avatarUrl = payload.path("user_avatar_url").asText();

        text = payload.path("content_name").asText();
        // Matched case-sensitively, unlike model; any other name leaves contentIndex at -1 and
        // contentType null.
        switch (text) {
            case "prayer":
                contentIndex = 0;
                break;
            case "serve":
                contentIndex = 1;
                break;
            case "topic":
                contentIndex = 2;
                break;
        }

        switch (contentIndex) {
            case 0:
                notification.contentType = ContentType.PRAYER;
                break;
            case 1:
                // Shared items arrive with content_name serve, so the notification type tells them
                // apart.
                if (notification.type != null && notification.type.contains("share"))
                    notification.contentType = ContentType.SHARED_ITEM;
                else
                    notification.contentType = ContentType.SERVE;
                break;
            case 2:
                notification.contentType = ContentType.TOPIC;
        }
        // Read whatever content_name was; 0 when content_id is absent.
        notification.assignmentId = payload.path("content_id").asLong();

        return notification;
    }
}
