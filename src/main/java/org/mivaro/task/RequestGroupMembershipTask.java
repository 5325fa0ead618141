/*
 * Sends a membership request for one group. requestMembership calls the server with no parameters
 * and HTTP 201 Created as the expected status. The result is always null, so the outcome is known
 * only through the inherited unauthorized flag, handleForbidden, or an error recorded with
 * setResultAndError.
 */
package org.mivaro.task;

import java.net.HttpURLConnection;

import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class RequestGroupMembershipTask extends CallbackAsyncTask {
    private final int groupId;

    public RequestGroupMembershipTask(int groupId) {
        this.groupId = groupId;
    }

    private Void requestMembership() {
        try {
            // The group id is embedded in the path, e.g. 15 gives .../group/15/member/request.
            String uriPath = BaseApplication.getUriPrefix(false) + String.format("/group/%s/member/request", groupId);

            // http post request
            BaseApplication.getServer().getWithParams(uriPath, null, HttpURLConnection.HTTP_CREATED);
        } catch (UnauthorizedException e) {
            unauthorized = true;
        } catch (ForbiddenException e) {
            handleForbidden(e);
        } catch (Exception e) {
            setResultAndError(null, e);
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestMembership();
    }
}
