/*
 * Minimal contract for content: a title and a ContentType.
 */
package org.mivaro.content;

public interface ContentBase
{
	public String getTitle();
	public ContentType getType();
}
