/*
 * Adds a member to a group in a background task by posting the member id to the group's member
 * path. On success it then invalidates the cache entry under "church".
 */
package org.mivaro.task;

import java.util.HashMap;

import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.Logger;

public class AddGroupMembershipTask extends CallbackAsyncTask {

	public static final String LOG_TAG = AddGroupMembershipTask.class.getSimpleName();

	private final int groupId;
	final int memberId;

	public AddGroupMembershipTask (final int groupId, final int memberId) {
		this.groupId = groupId;
		this.memberId = memberId;
	}

	private Void addMember () {
		try {
			final HashMap<String, String> params = new HashMap<String, String>() {{
				put("church_member_id", String.valueOf(memberId));
			}};

			String uri = BaseApplication.getApiPath(false) + String.format("/group/%s/member", groupId);
			BaseApplication.getServer().getWithParams(uri, params, 201);

			// Runs only after the server returned 201, so the cache is left alone on failure.
			BaseApplication.invalidateCache("church");

		} catch (UnauthorizedException e) {
			// Each failure is logged before it is handled; the method returns null either way, so
			// callers must read the error state to tell the outcomes apart.
			Logger.getInstance().logException(LOG_TAG, "UnauthorizedException: ", e);
			unauthorized = true;
		} catch (ForbiddenException e) {
			Logger.getInstance().logException(LOG_TAG, "ForbiddenException: ", e);
			handleForbidden(e);
		} catch (Exception e) {
			Logger.getInstance().logException(LOG_TAG, "Exception: ", e);
			setResultAndError(null, e);
		}

		return null;
	}

	@Override
	protected Object doInBackground (final Object[] params) {
		return addMember();
	}

}
