/*
 * Asks the server to record a prayer for one prayer assignment and returns the created
 * PrayerAssignmentPrayer, or null when the request or parsing fails. Errors set the inherited
 * unauthorized flag, go to handleForbidden, or are recorded with setResultAndError.
 */
package org.mivaro.task;

import java.net.HttpURLConnection;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.mivaro.content.PrayerAssignment;
import org.mivaro.content.PrayerAssignmentPrayer;
import org.mivaro.content.ShareLocation;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class PrayNowTask extends CallbackAsyncTask {

    private final PrayerAssignment assignment;
    private final ShareLocation location;

    public PrayNowTask(ShareLocation location, PrayerAssignment assignment) {
        this.assignment = assignment;
        this.location = location;
    }

    private PrayerAssignmentPrayer requestPrayer() {
        PrayerAssignmentPrayer prayer = null;
        try {
            // The assignment id is embedded in the path, e.g. id 42 gives
            // .../prayer/assignment/42/prayer; the request that follows sends no parameters and
            // passes HTTP 201 Created as the expected status.
            String uriPath = BaseApplication.getUriPrefix(false) + String.format("/prayer/assignment/%s/prayer", assignment.getId());

            // http post request
            String response = BaseApplication.getServer().getWithParams(uriPath, null, HttpURLConnection.HTTP_CREATED);

            // parse response
            ObjectMapper mapper = new ObjectMapper();
            // Only the data envelope of the response is kept.
            JsonNode prayerTree = mapper.readTree(response).path("data");
            // That subtree is then bound directly to PrayerAssignmentPrayer.
            prayer = mapper.readValue(prayerTree, PrayerAssignmentPrayer.class);
        } catch (UnauthorizedException e) {
            unauthorized = true;
        } catch (ForbiddenException e) {
            handleForbidden(e);
        } catch (Exception e) {
            setResultAndError(null, e);
        }
        return prayer;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestPrayer();
    }
}
