package org.mivaro.content;

import java.util.LinkedList;
import java.util.List;

/**
 * Page of church preferences, with a check on whether signup needs approval or a code.
 */
public class ChurchPreferenceCollection extends PagedCollection<ChurchPreference>
{
	/**
	 * Starts empty, and the deserializer appends to it rather than replacing it.
	 */
	List<ChurchPreference> preferences = new LinkedList<ChurchPreference>();

	/**
	 * Returns true at the first preference named signupType whose value is approvalOrCode, so
	 * duplicate entries do not matter. Each visited preference must have a non-null name, and a
	 * signupType entry must also have a non-null value.
	 */
	public final boolean isApprovalOrCode() {
		for (ChurchPreference preference : preferences) {
			if (preference.getName().equals(ChurchPreference.SIGNUP_TYPE)) {
				if (preference.getValue().equals(ChurchPreference.APPROVAL_OR_CODE)) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public List<ChurchPreference> getItems() {
		return preferences;
	}
}
