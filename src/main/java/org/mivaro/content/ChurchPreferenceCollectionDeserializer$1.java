/*
 * Type token carrying the generic type List<ChurchPreference>, so the mapper can build a typed
 * list.
 */
package org.mivaro.content;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

class ChurchPreferenceCollectionDeserializer$1 extends TypeReference<List<ChurchPreference>>
{
	/**
	 * Holds the deserializer that created the token.
	 */
	final ChurchPreferenceCollectionDeserializer deserializer;

	ChurchPreferenceCollectionDeserializer$1(ChurchPreferenceCollectionDeserializer deserializer) {
		super();
		this.deserializer = deserializer;
	}
}
