/*
 * Fetches one page of lesson assignments as a LessonCollection by giving PagedCollectionTask its
 * request pieces: a GET URL ending in /lesson/assignment, the page and optional series query
 * parameters, and a JSON parser. An empty collection serves as the default response.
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
import org.mivaro.content.LessonCollection;
import org.mivaro.content.ShareLocation;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.utils.BaseApplication;

public class GetLessonsTask extends PagedCollectionTask {

    private ShareLocation shareLocation;
    private int page;
    /**
     * Boxed so that null can mean no series filter; only the four-argument constructor sets it.
     */
    private Long lessonSeriesId;

    public GetLessonsTask(final Account mCallback, final ShareLocation shareLocation, int page) {
        super(mCallback);
        this.shareLocation = shareLocation;
        this.page = page;
    }

    public GetLessonsTask(final Account mCallback, final ShareLocation shareLocation, long lessonSeriesId, int page) {
        super(mCallback);
        this.shareLocation = shareLocation;
        this.lessonSeriesId = lessonSeriesId;
        this.page = page;
    }

    /**
     * Reads the body into a tree, then maps that tree onto LessonCollection; an IOException or
     * NullPointerException in either step returns null rather than the empty default collection.
     */
    private static LessonCollection parseLessonCollection(String json) {
        LessonCollection lessonCollection = null;

        try {
            TableContentMapper mapper = new TableContentMapper();
            JsonNode node = mapper.readTree(json);
            lessonCollection = mapper.readValue(node, LessonCollection.class);
        } catch (IOException | NullPointerException ignored) {} // return null

        return lessonCollection;
    }

    @Override
    protected final String buildErrorMessage(final String apiMessage) {
        return apiMessage;
    }

    @Override
    protected final void addParameters(HashMap params) {
        // Series 42 on page 2 sends lesson_series_id=42 and page=2; with no series set, only page
        // is sent.
        if (lessonSeriesId != null) params.put("lesson_series_id", Long.toString(lessonSeriesId));
        params.put("page", Long.toString(page));
    }

    @Override
    protected final boolean shouldAuthenticate() {
        return false;
    }

    @Override
    protected final Object parseResponse(final String json) {
        return parseLessonCollection(json);
    }

    @Override
    protected LessonCollection getDefaultResponse() {
        return new LessonCollection();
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
        // This path is appended to DefaultTableApi.productionApiUrl below; if the joined string is
        // not a valid URL the method returns null.
        String apiPath = BaseApplication.getApiPath(false) + "/lesson/assignment";

        URL url = null;
        try {
            url = new URL(DefaultTableApi.productionApiUrl + apiPath);
        } catch (MalformedURLException ignored) {}

        return url;
    }
}
