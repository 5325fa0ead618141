/*
 * Flags a whole assignment by POSTing a form-encoded "reason" to that assignment's flag endpoint,
 * expecting status 201. The NetworkRequest hooks supply the parts of the request. getURL picks the
 * path from the assignment type and prefixes it with location segments. getMessageBody encodes the
 * reason. parseResponse ignores the body and yields the null default. The bearer token comes from
 * the app-wide Authorization instance.
 */
package org.mivaro.task;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.mivaro.api.DefaultTableApi;
import org.mivaro.auth.Authorization;
import org.mivaro.content.Account;
import org.mivaro.content.Assignment;
import org.mivaro.content.ShareLocation;
import org.mivaro.utils.BaseApplication;

public class FlagContentTask extends NetworkRequest {
    private ShareLocation location;
    private Assignment assignment;
    private String reason;

    public FlagContentTask(Account account, ShareLocation location, Assignment assignment, String reason) {
        super(account);
        this.location = location;
        this.assignment = assignment;
        this.reason = reason;
    }

    @Override
    protected final String buildErrorMessage(String responseMessage) {
        return responseMessage;
    }

    @Override
    protected final boolean shouldAuthenticate() {
        return false;
    }

    @Override
    protected final Object parseResponse(String response) {
        return getDefaultResponse();
    }

    @Override
    protected Void getDefaultResponse() {
        return null;
    }

    @Override
    protected int getExpectedResponseCode() {
        return 201;
    }

    @Override
    protected String getMessageBody() {
        try {
            // URL-encodes the reason so spaces and symbols survive as a form value. For example,
            // "bad words" becomes "reason=bad+words".
            return "reason=" + URLEncoder.encode(reason, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every JVM must support, so this raw fallback only satisfies the
            // checked exception.
            return "reason=" + reason;
        }

    }

    @Override
    protected Method getMethod() {
        return Method.POST;
    }

    @Override
    protected String getOauthBearerToken() {
        return Authorization.getInstance(BaseApplication.getAppContext()).getAccessToken();
    }

    @Override
    protected URL getURL() {
        String path = "";
        // SERVE and SHARED_ITEM share the serve flag endpoint. Any other type, LESSON included,
        // throws before a URL is built.
        switch (assignment.getType()) {
            case TOPIC:
                path = String.format("/topic/assignment/%s/flag", assignment.getId());
                break;
            case PRAYER:
                path = String.format("/prayer/assignment/%s/flag", assignment.getId());
                break;
            case SERVE:
                path = String.format("/serve/assignment/%s/flag", assignment.getId());
                break;
            case SHARED_ITEM:
                path = String.format("/serve/assignment/%s/flag", assignment.getId());
                break;
            default:
                throw new UnsupportedOperationException("Cannot delete this type of content");
        }
        // Only the ids are compared, not the location types. When they differ, the logged-in
        // account's type and id come first. For example, account 5 flagging in location 9 gives
        // productionApiUrl + "/<account type>/5/<location type>/9" + path.
        Account loginAccount = BaseApplication.getCurrentAccount();
        String urlValue;
        if (loginAccount.getId() == location.getId()) { //User is flagging their own content
            urlValue = DefaultTableApi.productionApiUrl + "/" + location.getLocationType().getName() + "/" + location.getId() + path;
        } else {
            urlValue = DefaultTableApi.productionApiUrl + "/" + loginAccount.getLocationType().getName() +
                    "/" + loginAccount.getId() + "/" + location.getLocationType().getName() + "/" + location.getId() + path;
        }
        URL url = null;
        try {
            url = new URL(urlValue);
        } catch (MalformedURLException e) {

        }
        // Stays null if the assembled string is not a valid URL.
        return url;
    }



}
