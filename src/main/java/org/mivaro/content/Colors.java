/*
 * Holds the church colour scheme, reading the main colour from the "main" key.
 */
package org.mivaro.content;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Colors
{
	@JsonProperty("main")
	String mainColor;

	public String getMainColor() {
		return mainColor;
	}
}
