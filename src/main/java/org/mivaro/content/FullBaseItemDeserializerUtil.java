/*
 * Copies fields from a JSON node straight into Assignment and Content objects, for deserializers
 * that walk a tree by hand. populateAssignment sets ids, timestamps and the optional comment count
 * and model link; populateContent sets id, title, author and three image URLs chosen from
 * whichever image sizes the node holds. Required keys read with get throw NullPointerException
 * when absent, while image keys are read with path so a missing size falls through to the next
 * one.
 */
package org.mivaro.content;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.mivaro.content.deserialization.TableContentMapper;

public class FullBaseItemDeserializerUtil {
    /**
     * @param assignment
     *            - the assignment to populate
     * @param node
     *            - the json to use to populate the assignment
     */
    public static void populateAssignment(Assignment assignment, JsonNode node) {
        // id, created_date and modified_date must be present; comment_count is left unchanged when
        // absent.
        assignment.id = node.get("id").asLong();
        if (node.has("comment_count"))
            assignment.commentCount = node.get("comment_count").asInt();
        assignment.createdDate = node.get("created_date").asLong();
        assignment.modifiedDate = node.get("modified_date").asLong();
        // model_id is read only together with model and must accompany it.
        if (node.has("model")) {
            assignment.model = node.get("model").asText();
            assignment.modelId = node.get("model_id").asInt();
        }
    }

    /**
     * @param content
     *            - the content entity to populate
     * @param node
     *            - json to use to populate the entity
     */
    public static void populateContent(Content content, JsonNode node) {
        content.id = node.get("id").asLong();
        content.title = node.get("title").asText();
        final ObjectMapper mapper = new TableContentMapper();
        // A missing author, or one that fails to bind, falls back to an empty Author, so author is
        // never null after this call.
        try {
            if (node.get("author") != null)
                content.author = mapper.readValue(node.get("author"), Author.class);
            else
                content.author = new Author();
        } catch (IOException e) {
            content.author = new Author();
        }
        // images
        if (node.path("image").has("id") && !node.path("image").path("id").asText().equals("null")) {
            if (node.path("image").has("huge")) {
                if (node.path("image").path("huge").has("url"))
                    content.photoUrl = node.path("image").path("huge").path("url").asText();
                else
                    content.photoUrl = node.path("image").path("huge").asText();
            } else if (node.path("image").has("large")) {
                if (node.path("image").path("large").has("url"))
                    content.photoUrl = node.path("image").path("large").path("url").asText();
                else
                    content.photoUrl = node.path("image").path("large").asText();
            }
        }
        // Unlike photoUrl, the background is chosen without the id check, taking huge first in
        // either its object or string form.
        if (node.path("image").path("huge").has("url"))
            content.backgroundImageUrl = node.path("image").path("huge").path("url").asText();
        else
            content.backgroundImageUrl = node.path("image").path("huge").asText();
        // Falls back to large when huge gave no text: image {"large":"L"} leaves
        // backgroundImageUrl as "L".
        if (content.backgroundImageUrl == null || content.backgroundImageUrl.isEmpty())
            if (node.path("image").path("large").has("url"))
                content.backgroundImageUrl = node.path("image").path("large").path("url").asText();
            else
                content.backgroundImageUrl = node.path("image").path("large").asText();
        // The low-resolution background prefers small and, when that yields empty text, falls back
        // to medium in the same way.
        if (node.path("image").path("small").has("url"))
            content.lowResolutionBackgroundImageUrl = node.path("image").path("small").path("url").asText();
        else
            content.lowResolutionBackgroundImageUrl = node.path("image").path("small").asText();

        if (content.lowResolutionBackgroundImageUrl == null || content.lowResolutionBackgroundImageUrl.isEmpty()) {
            if (node.path("image").path("medium").has("url"))
                content.lowResolutionBackgroundImageUrl = node.path("image").path("medium").path("url").asText();
            else
                content.lowResolutionBackgroundImageUrl = node.path("image").path("medium").asText();
        }
    }
}
