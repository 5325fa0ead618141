/*
 * Holds an integer id and a description, mapped from the JSON keys of the same names; unknown keys
 * are skipped during reading.
 */
package org.mivaro.content;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Type {

	@JsonProperty("id")
	private int id;

	@JsonProperty("description")
	private String description;

	public String getDescription() {
		return description;
	}

	public int getId() {
		return id;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
