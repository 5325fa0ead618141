/*
 * Requests one group's tags as a GET through the PagedCollectionTask hooks and maps the response
 * to a TagCollection. The URL joins the production API base, the non-location API path and the
 * group id. A fixed page parameter is added, and the token comes from the app-wide Authorization
 * instance.
 */
package org.mivaro.task;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.mivaro.api.DefaultTableApi;
import org.mivaro.auth.Authorization;
import org.mivaro.content.Account;
import org.mivaro.content.TagCollection;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.utils.BaseApplication;

public class GetGroupTagsTask extends PagedCollectionTask {

    private final int groupId;
    /**
     * Fixed at 1, so addParameters always asks for the first page.
     */
    private final int page = 1;

    public GetGroupTagsTask(Account account, int groupId) {
        super(account);
        this.groupId = groupId;
    }

    /**
     * Returns null instead of throwing when the body cannot be read or mapping hits a null.
     */
    private static TagCollection parseTags(String response) {
        TagCollection collection = null;
        try {
            TableContentMapper mapper = new TableContentMapper();
            collection = mapper.readValue(mapper.readTree(response), TagCollection.class);
        } catch (IOException ex) {}
        catch (NullPointerException ex) {}
        return collection;
    }

    @Override
    protected final String buildErrorMessage(String responseMessage) {
        return responseMessage;
    }

    @Override
    protected final void addParameters(HashMap parameters) {
        parameters.put("page", Long.toString(page));
    }

    @Override
    protected final boolean shouldAuthenticate() {
        return false;
    }

    @Override
    protected final Object parseResponse(String response) {
        return parseTags(response);
    }

    @Override
    protected TagCollection getDefaultResponse() {
        // Returns an empty collection, unlike parseTags, which yields null on failure.
        return new TagCollection();
    }

    @Override
    protected Method getMethod() {
        return Method.GET;
    }

    @Override
    protected String getOauthBearerToken() {
        return Authorization.getInstance(BaseApplication.getAppContext()).getAccessToken();
    }

    @Override
    protected URL getURL() {
        // For example, group 7 gives productionApiUrl + getApiUrl(false) + "/group/7/tag".
        String path = BaseApplication.getApiUrl(false) + String.format("/group/%s/tag", groupId);
        // Stays null if the assembled string is not a valid URL.
        URL url = null;
        try {
            url = new URL(DefaultTableApi.productionApiUrl + path);
        } catch (MalformedURLException e) {

        }
        return url;
    }
}
