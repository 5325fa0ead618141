/*
 * Mutable holder pairing one saved assignment with the share location it belongs to and a success
 * flag; AddContentTask.submitContent fills one for each assignment the server returns.
 */
package org.mivaro.task;

import org.mivaro.content.Assignment;
import org.mivaro.content.ShareLocation;

public class AddContentResult {
	/**
	 * Stays false until a parsed response sets it.
	 */
	private boolean success;
	private ShareLocation location;
	private Assignment assignment;

	public AddContentResult () {
	}

	public Assignment getAssignment () {
		return assignment;
	}

	public ShareLocation getLocation () {
		return location;
	}

	public boolean isSuccess () {
		return success;
	}

	public void setAssignment (final Assignment assignment) {
		this.assignment = assignment;
	}

	public void setLocation (final ShareLocation location) {
		this.location = location;
	}

	public void setSuccess (final boolean success) {
		this.success = success;
	}


}
