/*
 * Fetches one page of sign-ups for a serve as a ServeSignUpCollection through the
 * PagedCollectionTask hooks: a GET to /serve/{serveId}/signup, page and optional items_per_page
 * parameters, and a parser that falls back to an empty collection. Unlike the lesson and tag
 * tasks, a parse failure here never yields null. The API error message is replaced by null.
 */
package org.mivaro.task;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.mivaro.api.DefaultTableApi;
import org.mivaro.auth.Authorization;
import org.mivaro.content.Account;
import org.mivaro.content.ServeSignUpCollection;
import org.mivaro.content.ShareLocation;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.utils.BaseApplication;

public class GetServeSignUpsTask extends PagedCollectionTask {

    private final ShareLocation shareLocation;
    private final long serveId;
    private final int itemsPerPage;
    private final int page;

    /**
     * The argument order puts page before itemsPerPage.
     */
    public GetServeSignUpsTask(final Account mCallback, final ShareLocation shareLocation,
            final long serveId, final int page, final int itemsPerPage) {
        super(mCallback);
        this.shareLocation = shareLocation;
        this.serveId = serveId;
        this.itemsPerPage = itemsPerPage;
        this.page = page;
    }

    private ServeSignUpCollection parseServeSignUps(final String json) {
        TableContentMapper mapper = new TableContentMapper();
        ServeSignUpCollection serveSignUpCollection;

        try {
            // Maps the string straight onto ServeSignUpCollection without building a tree first.
            serveSignUpCollection = mapper.readValue(json, ServeSignUpCollection.class);
        } catch (IOException | NullPointerException exception) { // problem deserializing, fall back to an empty collection
            serveSignUpCollection = getDefaultResponse();
        }

        return serveSignUpCollection;
    }

    @Override
    protected final String buildErrorMessage(final String apiMessage) {
        return null;
    }

    @Override
    protected final void addParameters(HashMap params) {
        // A zero or negative itemsPerPage leaves items_per_page out. For example, page 3 with 20
        // per page sends items_per_page=20 and page=3, while 0 per page sends only page=3.
        if (itemsPerPage > 0) {
            params.put("items_per_page", Integer.toString(itemsPerPage));
        }
        params.put("page", Integer.toString(page));
    }

    @Override
    protected final boolean shouldAuthenticate() {
        return false;
    }

    @Override
    protected final Object parseResponse(final String json) {
        return parseServeSignUps(json);
    }

    @Override
    protected ServeSignUpCollection getDefaultResponse() {
        return new ServeSignUpCollection();
    }

    @Override
    protected NetworkRequest.Method getMethod() {
        return NetworkRequest.Method.GET;
    }

    @Override
    protected String getOauthBearerToken() {
        Authorization authManager = Authorization.getInstance(BaseApplication.getAppContext());
        return authManager.getAccessToken();
    }

    @Override
    protected URL getURL() {
        String apiPath = BaseApplication.getApiPath(false);

        URL url = null;
        try {
            // serveId 15 yields a URL ending in /serve/15/signup; a malformed result leaves the
            // URL null.
            url = new URL(DefaultTableApi.productionApiUrl + apiPath +
                    String.format("/serve/%s/signup", serveId));
        } catch (MalformedURLException ignored) {}

        return url;
    }
}
