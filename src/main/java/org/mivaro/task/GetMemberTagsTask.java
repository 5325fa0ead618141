/*
 * Fetches one member's tags, filtered by tag name, as a TagCollection through the
 * PagedCollectionTask hooks: a GET to /member/{memberId}/tag, name and page parameters, and a JSON
 * parser with an empty collection as the default. The page is fixed at 1, so only the first page
 * is ever requested.
 */
package org.mivaro.task;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.codehaus.jackson.JsonNode;
import org.mivaro.api.DefaultTableApi;
import org.mivaro.auth.Authorization;
import org.mivaro.content.Account;
import org.mivaro.content.Tag;
import org.mivaro.content.TagCollection;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.utils.BaseApplication;

/**
 * This class retrieves a list of tags for a given member
 */
public class GetMemberTagsTask extends PagedCollectionTask {

    private final int memberId;
    private final int page;
    private final Tag.TagName tagName;

    public GetMemberTagsTask(final Account mCallback, final int memberId, Tag.TagName tagName) {
        super(mCallback);
        this.memberId = memberId;
        this.page = 1;
        this.tagName = tagName;
    }

    /**
     * Parses the body into a tree, then maps it to TagCollection; an IOException or
     * NullPointerException yields null rather than the empty default.
     */
    private static TagCollection parseTagCollection(String json) {
        TagCollection tagCollection = null;

        try {
            TableContentMapper mapper = new TableContentMapper();
            JsonNode node = mapper.readTree(json);
            tagCollection = mapper.readValue(node, TagCollection.class);
        } catch (IOException | NullPointerException ignored) {} // return null

        return tagCollection;
    }

    @Override
    protected final String buildErrorMessage(final String apiMessage) {
        return apiMessage;
    }

    @Override
    protected final void addParameters(HashMap params) {
        // tagName must be non-null, because toString is called on it unconditionally.
        params.put("name", tagName.toString());
        params.put("page", Long.toString(page));
    }

    @Override
    protected final boolean shouldAuthenticate() {
        return false;
    }

    @Override
    protected final Object parseResponse(final String json) {
        return parseTagCollection(json);
    }

    @Override
    protected TagCollection getDefaultResponse() {
        return new TagCollection();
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
        // memberId 7 gives /member/7/tag, which is appended to the API path and then to the
        // production base URL; a malformed result leaves the URL null.
        String lid = String.format("/member/%s/tag", memberId);
        String apiPath = BaseApplication.getApiPath(false) + lid;

        URL url = null;
        try {
            url = new URL(DefaultTableApi.productionApiUrl + apiPath);
        } catch (MalformedURLException ignored) {}

        return url;
    }
}
