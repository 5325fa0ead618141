/*
 * Picks the concrete Category subclass for a JSON node by checking which keys it contains, and
 * returns null when no known key is present.
 */
package org.mivaro.content;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.mivaro.content.deserialization.TableContentMapper;

public class CategoryDeserializer extends JsonDeserializer
{
	@Override
	public Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
		JsonNode mainNode = jp.getCodec().readTree(jp);
		TableContentMapper mapper = new TableContentMapper();

		// This check runs first, so a node holding both serve_type_id and name becomes a
		// ServeCategory, not a TopicCategory.
		if (mainNode.has("serve_type_id")) {
			return mapper.readValue(mainNode, ServeCategory.class);
		}
		if (mainNode.has("name")) {
			return mapper.readValue(mainNode, TopicCategory.class);
		}

		// A node with neither key yields null, which callers receive as the deserialized value.
		return null;
	}
}
