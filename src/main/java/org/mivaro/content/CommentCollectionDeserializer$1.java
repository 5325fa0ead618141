/*
 * Type token carrying the generic type List<Comment>, so the mapper can build a typed list.
 */
package org.mivaro.content;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

class CommentCollectionDeserializer$1 extends TypeReference<List<Comment>>
{
	/**
	 * Holds the deserializer that created the token.
	 */
	final CommentCollectionDeserializer deserializer;

	CommentCollectionDeserializer$1(CommentCollectionDeserializer commentcollectiondeserializer) {
		super();
		this.deserializer = commentcollectiondeserializer;
	}
}
