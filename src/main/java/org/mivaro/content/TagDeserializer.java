/*
 * Turns one tag JSON object into a MemberTag or a GroupTag, chosen by which id key the object
 * carries, then fills the id, name and value fields they share.
 */
package org.mivaro.content;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

public class TagDeserializer extends JsonDeserializer {

	@Override
	public Object deserialize(JsonParser jp, DeserializationContext ctxt)
			throws IOException {
		JsonNode jsonNode = jp.getCodec().readTree(jp);
		Tag resultTag = null;
		
		// church_member_id is checked first, so it wins when both keys exist; with neither key,
		// null is returned.
		if (jsonNode.has("church_member_id")) {
			resultTag = new MemberTag();
			((MemberTag) resultTag).entityId = jsonNode.get("church_member_id").asText();
			populateTag(resultTag, jsonNode);
		} else if (jsonNode.has("group_id")) {
			resultTag = new GroupTag();
			((GroupTag) resultTag).entityId = jsonNode.get("group_id").asText();
			populateTag(resultTag, jsonNode);
		}
		return resultTag;
	}

	private static void populateTag(Tag tag, JsonNode jsonNode) {
		tag.uniqueId = jsonNode.get("id").asText();
		String tagName = jsonNode.get("name").asText();
		// The name is matched against each enum constant's string form; with no match, this method
		// leaves name unset.
		for (Tag.TagName name : Tag.TagName.values()) {
			if (name.toString().equals(tagName)) {
				tag.name = name;
				break;
			}
		}
		tag.value = jsonNode.get("value").asText();
	}

}
