/*
 * Jackson deserializer that builds an ArdentGiving holding only a URL, read from the parsed JSON
 * tree.
 */
package org.mivaro.content;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

/**
 * Reads the giving link from either a bare object or one wrapped in a "data" envelope.
 */
public class ArdentGivingDeserializer extends JsonDeserializer<ArdentGiving> {

	@Override
	public ArdentGiving deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
		ArdentGiving giving = new ArdentGiving();
		JsonNode node = jp.getCodec().readTree(jp);
		// If both a top-level giving_url and a data object are present, the data object wins;
		// {"data":{"giving_url":"u"}} and {"giving_url":"u"} both give "u".
		if (node.has("data")) {
			node = node.get("data");
		}
		// A missing key gives "", a JSON null gives "null"; callers treat both as no link.
		giving.setUrl(node.path("giving_url").asText());
		return giving;
	}
}
