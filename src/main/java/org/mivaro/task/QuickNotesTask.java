/*
 * Fetches one page of quick notes for a member as an authenticated GET to /{location
 * type}/{location id}/member/{memberId}/quicknote on the production API. addParameters adds
 * paging, sorting and filter fields on top of the superclass parameters, and the response is
 * parsed into a QuickNotesCollection. A parse failure gives null, while getDefaultResponse offers
 * an empty collection. Forbidden responses are only logged.
 */
package org.mivaro.task;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.mivaro.api.DefaultTableApi;
import org.mivaro.auth.Authorization;
import org.mivaro.content.Account;
import org.mivaro.content.QuickNotesCollection;
import org.mivaro.content.ShareLocation;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.Logger;

public class QuickNotesTask extends PagedCollectionTask {
    private final static String TAG = QuickNotesTask.class.getSimpleName();

    private final ShareLocation location;
    private String type;
    private final int page;
    private long otherMemberId;
    private long memberId;
    /**
     * A null value means no unread parameter is sent at all.
     */
    private Boolean unread;

    /**
     * Constructor fetching the first page of inbox notes.
     * @param location The account location.
     * @param memberId Member id to retrieve notes for.
     */
    public QuickNotesTask(Account location, long memberId) {
        super(location);
        this.location = location;
        // This constructor leaves otherMemberId at 0, so other_member_id=0 is still sent.
        this.type = "inbox";
        this.page = 1;
        this.memberId = memberId;
        // Setting false here means the unread parameter is included; the second constructor leaves
        // it null and omits it.
        this.unread = false;
    }

    public QuickNotesTask(Account location, String type, int page, long memberId, long otherMemberId) {
        super(location);
        this.type = type;
        this.page = page;
        this.memberId = memberId;
        this.otherMemberId = otherMemberId;
        this.location = location;
    }

    private static QuickNotesCollection parseCollection(String response) {
        QuickNotesCollection collection;
        try {
            collection = new TableContentMapper().readValue(response, QuickNotesCollection.class);
        } catch (IOException | NullPointerException e) {
            collection = null;
        }
        return collection;
    }

    @Override
    protected final void addParameters(HashMap params) {
        // The superclass parameters are added first, so any of the keys below replace values it
        // set under the same name.
        super.addParameters(params);
        params.put("type", type);
        params.put("page", String.valueOf(page));
        params.put("items_per_page", "25");
        params.put("include_names", "true");
        params.put("other_member_id", String.valueOf(otherMemberId));
        params.put("order_by", "created_date");
        params.put("order", "DESC");

        if (unread != null) {
            params.put("unread", Integer.toString(unread ? 0 : 1));
        }
    }

    @Override
    protected final boolean shouldAuthenticate() {
        return true;
    }

    @Override
    protected final Object parseResponse(String response) {
        return parseCollection(response);
    }

    @Override
    protected QuickNotesCollection getDefaultResponse() {
        return new QuickNotesCollection();
    }

    @Override
    protected Method getMethod() {
        return Method.GET;
    }

    @Override
    protected String getOauthBearerToken() {
        // The token is read from the Authorization singleton each time the request is built, so it
        // reflects the current sign-in.
        return Authorization.getInstance(BaseApplication.getAppContext()).getAccessToken();
    }

    @Override
    protected URL getURL() {
        URL url = null;
        try {
            // For a location type named "x" with id 7 and member 12 the path is
            // /x/7/member/12/quicknote.
            String uri = "/" + location.getLocationType().getName() + "/" + location.getId()
                    + String.format("/member/%s/quicknote", memberId);
            // A malformed URL leaves the result null, because the exception is swallowed.
            url = new URL(DefaultTableApi.productionApiUrl + uri);
        } catch (MalformedURLException e) {
        }
        return url;
    }

    @Override
    protected final String buildErrorMessage(String message) {
        // No customized error messages
        return message;
    }

    @Override
    final void handleForbidden(Exception e) {
        // Forbidden responses are only logged here, overriding the inherited handling.
        Logger.getInstance().logException(TAG, "", e);
    }
}
