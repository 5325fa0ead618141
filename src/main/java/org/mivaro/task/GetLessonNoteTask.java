/*
 * Fetches the note for one lesson with a GET through the NetworkRequest hooks and always yields a
 * LessonNote. parseNote takes the first element of the response's "data" array. An empty or
 * missing array, an unreadable body or a null during mapping each give a new, empty LessonNote
 * instead.
 */
package org.mivaro.task;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.type.TypeReference;
import org.mivaro.api.DefaultTableApi;
import org.mivaro.auth.Authorization;
import org.mivaro.content.Account;
import org.mivaro.content.LessonNote;
import org.mivaro.content.ShareLocation;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.utils.BaseApplication;

public class GetLessonNoteTask extends NetworkRequest {

    private long lessonId;
    private ShareLocation location;

    public GetLessonNoteTask(Account account, ShareLocation location, long lessonId) {
        super(account);
        if (location == null) {
            throw new IllegalArgumentException("Account cannot be null");
        }
        this.location = location;
        this.lessonId = lessonId;
    }

    private LessonNote parseNote(String response) {
        LessonNote note;
        try {
            TableContentMapper mapper = new TableContentMapper();
            JsonNode tree = mapper.readTree(response);

            // If the data array holds two notes, only the first is kept. An empty array gives null
            // here, which is replaced just below.
            List<LessonNote> list = mapper.readValue(tree.path("data"), new TypeReference<List<LessonNote>>() { });
            note = (list != null && list.size() > 0) ? list.get(0) : null;
            if (note == null) {
                note = new LessonNote();
            }
        } catch (IOException ex) {
            note = new LessonNote();
        } catch (NullPointerException ex) {
            note = new LessonNote();
        }
        return note;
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
        return parseNote(response);
    }

    @Override
    protected LessonNote getDefaultResponse() {
        // Also an empty note, matching what parseNote returns on failure.
        return new LessonNote();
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
        // For example, lesson 88 gives productionApiUrl + getApiUrl(false) + "/lesson/88/note".
        String urlValue = String.format("%s%s%s",
                DefaultTableApi.productionApiUrl,
                BaseApplication.getApiUrl(false),
                String.format("/lesson/%s/note", lessonId));

        // Stays null when the assembled string is not a valid URL.
        URL url = null;
        try {
            url = new URL(urlValue);
        } catch (MalformedURLException e) {

        }
        return url;
    }
}
