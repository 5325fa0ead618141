/*
 * Builds a Church field by field from a JSON tree instead of relying on the class annotations. An
 * optional "data" wrapper is unwrapped first. Plain fields are copied as text, and each nested
 * object is mapped only when its key is present. An IOException is logged and the Church built so
 * far is still returned, so the result is never null.
 */
package org.mivaro.content;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.utils.Logger;

public class ChurchDeserializer extends JsonDeserializer
{
	/**
	 * Used as the log tag when mapping fails.
	 */
	private static final String tag = ChurchDeserializer.class.getSimpleName();
	
	private static Church parseChurch(JsonParser jp) {
		// Created before the try block so that a partly filled church can still be returned after
		// a logged failure.
		final Church church = new Church();
		try {
			final TableContentMapper mapper = new TableContentMapper();
			JsonNode mainNode = jp.getCodec().readTree(jp);
			// Accepts both an object wrapped in "data" and a bare church object.
			if (mainNode.has("data")) {
				mainNode = mainNode.get("data");
			}
			
			// The id must be present: get returns null for a missing key, and the resulting
			// NullPointerException is not caught, because only IOException is handled.
			church.id = mainNode.get("id").asInt();
			church.name = mainNode.path("name").asText(); // path is better, returns missingnode instead of null
			church.address1 = mainNode.path("address_1").asText();
			church.address2 = mainNode.path("address_2").asText();
			church.city = mainNode.path("city").asText();
			church.state = mainNode.path("state").asText();
			church.zip = mainNode.path("zip").asText();
			church.country = mainNode.path("country").asText();
			church.timezone = mainNode.path("timezone").asText();
			// Kept as text; Church.getDistance parses it later and treats empty text as no
			// distance.
			church.distance = mainNode.path("distance").asText();
			
			church.logoUrl = mainNode.path("logo_url").asText();
			church.logoLightUrl = mainNode.path("logo_light_url").asText();
			church.bannerUrl = mainNode.path("banner_url").asText();
			
			// Each nested field is set only when its key exists, so an absent key leaves that
			// field null.
			if (mainNode.has("mobile_navigation")) {
				church.mobileNavigation = mapper.readValue(mainNode.path("mobile_navigation"), MobileNavigation.class);
			}
			if (mainNode.has("mobile_giving")) {
				church.mobileGiving = mapper.readValue(mainNode.path("mobile_giving"), MobileNavigation.class);
			}
			if (mainNode.has("mobile_background_url")) {
				// only the "huge" variant is used
				church.mobileBackgroundUrl = mainNode.path("mobile_background_url").path("huge").asText();
			}
			if (mainNode.has("hex_colors")) {
				church.hexColors = mapper.readValue(mainNode.path("hex_colors"), Colors.class);
			}
			if (mainNode.has("member")) {
				church.member = mapper.readValue(mainNode.path("member"), Person.class);
			}
			if (mainNode.has("chms_signup")) {
				church.chmsSignup = mapper.readValue(mainNode.path("chms_signup"), ChmsSignup.class);
			}
		} catch (IOException e) {
			// Logs the exception with an empty message.
			Logger.getInstance().logException(tag, "", e);
		}

		return church;
	}
	
	@Override
	public Object deserialize(JsonParser jp, DeserializationContext ctxt) {
		return parseChurch(jp);
	}
}
