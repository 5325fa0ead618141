/*
 * Holds a task's id and description, mapped from the JSON keys id and description; unknown keys
 * are ignored.
 */
package org.mivaro.content;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Task {

	@JsonProperty("id")
	private long taskId;

	@JsonProperty("description")
	private String description;

	@Override
	public boolean equals(Object o) {
		// Equality compares ids only, so two tasks with one id and different descriptions are
		// equal.
		return o instanceof Task && o != null && ((Task) o).getId() == this.taskId;
	}

	public String getDescription() {
		return description;
	}

	public long getId() {
		return taskId;
	}

	public void setDescription(String desc) {
		description = desc;
	}

}
