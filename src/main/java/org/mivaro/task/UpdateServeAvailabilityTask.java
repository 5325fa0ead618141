/*
 * Marks a serve in the account's location as finished or not and returns whether the request
 * succeeded. The flag is sent as it_is_finished, and no cache is invalidated afterward.
 * Unauthorized, forbidden and other failures each return false after setting the inherited flag,
 * calling handleForbidden or recording the error.
 */
package org.mivaro.task;

import java.util.HashMap;

import org.mivaro.content.Account;
import org.mivaro.content.ShareLocation;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class UpdateServeAvailabilityTask extends CallbackAsyncTask {

    private final ShareLocation shareLocation;

    private long serveId;
    /**
     * Holds 1 for true and 0 for false, converted once in the constructor.
     */
    int finished;

    public UpdateServeAvailabilityTask(Account account, long requestId, boolean finished) {
        this.serveId = requestId;
        this.finished = finished ? 1 : 0;
        this.shareLocation = account;
    }

    private Boolean postAvailability() {
        Boolean success;
        try {
            HashMap<String, String> params = new HashMap<String, String>() {{
                put("it_is_finished", String.valueOf(finished));
            }};
            // Serve 42 in location group 5 gives /group/5/serve/42.
            String path = String.format("%s%s/%s", "/" + shareLocation.getLocationType().getName() + "/"
                    + shareLocation.getId(), "/serve", serveId);
            BaseApplication.getServer().getWithParams(path, params, 200);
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
        return postAvailability();
    }
}
