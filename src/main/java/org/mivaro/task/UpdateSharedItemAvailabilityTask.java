/*
 * Marks a shared item as finished or not by sending it_is_finished to the serve path of the
 * account's location, keyed by the item id, and returns whether the request succeeded. Failures
 * return false after setting the unauthorized flag, calling handleForbidden or recording the error
 * through setResultAndError.
 */
package org.mivaro.task;

import java.util.HashMap;

import org.mivaro.content.Account;
import org.mivaro.content.ShareLocation;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class UpdateSharedItemAvailabilityTask extends CallbackAsyncTask {
    private final ShareLocation shareLocation;

    private long itemId;
    /**
     * 1 when finished was true, otherwise 0.
     */
    int finished;

    public UpdateSharedItemAvailabilityTask(Account account, long itemId, boolean finished) {
        this.itemId = itemId;
        this.finished = finished ? 1 : 0;
        this.shareLocation = account;
    }

    private Boolean postItemAvailability() {
        Boolean success;
        try {
            HashMap<String, String> params = new HashMap<String, String>() {{
                put("it_is_finished", String.valueOf(finished));
            }};
            // The item id fills the same slot as a serve id: item 42 in location group 5 gives
            // /group/5/serve/42.
            String path = String.format("%s%s/%s", "/" + shareLocation.getLocationType().getName() + "/"
                    + shareLocation.getId(), "/serve", itemId);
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
        return postItemAvailability();
    }
}
