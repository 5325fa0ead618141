package org.mivaro.content;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * Type token carrying the generic type List<Category>, so the mapper can build a typed list
 * instead of raw maps.
 */
class CategoryCollectionDeserializer$1 extends TypeReference<List<Category>>
{
	/**
	 * Holds the deserializer that created the token.
	 */
	final CategoryCollectionDeserializer deserializer;

	CategoryCollectionDeserializer$1(CategoryCollectionDeserializer deserializer) {
		super();
		this.deserializer = deserializer;
	}
}
