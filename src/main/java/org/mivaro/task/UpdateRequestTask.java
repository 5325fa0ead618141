/*
 * Sends an action for one request of a member in the account's location and reports whether the
 * call went through. Success drops the request cache. A failure sets the inherited unauthorized
 * flag, goes to handleForbidden or is passed to setResultAndError, and each of these returns
 * false.
 */
package org.mivaro.task;

import java.util.HashMap;

import org.mivaro.content.Account;
import org.mivaro.content.ShareLocation;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class UpdateRequestTask extends CallbackAsyncTask {

    private final ShareLocation shareLocation;

    private long memberId;
    private String requestId;
    String action;


    public UpdateRequestTask(Account account, long memberId, String requestId, String action) {
        this.memberId = memberId;
        this.requestId = requestId;
        this.action = action;
        this.shareLocation = account;
    }

    private Boolean sendRequestAction() {
        Boolean success;
        try {
            HashMap<String, String> params = new HashMap<String, String>() {{
                // String.valueOf turns a null action into the text null rather than leaving the
                // parameter out.
                put("action", String.valueOf(action));
            }};
            // Member 3 and request abc in location group 5 give /group/5/member/3/request/abc.
            String path = String.format("%s%s/%s", "/" + shareLocation.getLocationType().getName() + "/" + shareLocation.getId(),
                    String.format("/member/%s/request", memberId), requestId);
            BaseApplication.getServer().getWithParams(path, params, 200);
            BaseApplication.invalidateCache("request");
            success = true;
        } catch (UnauthorizedException e) {
            unauthorized = true;
            success = false;
        } catch (ForbiddenException e) {
            handleForbidden(e);
            success = false;
        } catch (Exception e) {
            setResultAndError(false, e);
            success = false;
        }
        return success;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return sendRequestAction();
    }
}
