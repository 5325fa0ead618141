/*
 * Fetches one church's preference collection with a single GET and maps the JSON to a
 * ChurchPreferenceCollection. On any IO, authorization or permission failure it records the
 * failure and returns null.
 */
package org.mivaro.task;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.mivaro.content.ChurchPreferenceCollection;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class GetChurchPreferencesTask extends CallbackAsyncTask {

    private final int churchId;

    public GetChurchPreferencesTask(int churchId) {
        this.churchId = churchId;
    }

    private ChurchPreferenceCollection fetchPreferences() {
        // The path is relative; for example, church 14 gives "/church/14/preference". No query
        // items are sent.
        String urlValue = String.format("/church/%s/preference", churchId);
        try {
            String response = BaseApplication.getServer().getWithQueryItems(urlValue, null, false, null);
            TableContentMapper mapper = new TableContentMapper();
            JsonNode tree = mapper.readTree(response);
            return mapper.readValue(tree, ChurchPreferenceCollection.class);
        } catch (IOException e) {
            setResultAndError(null, e);
        } catch (UnauthorizedException e) {
            this.unauthorized = true;
        } catch (ForbiddenException e) {
            handleForbidden(e);
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchPreferences();
    }
}
