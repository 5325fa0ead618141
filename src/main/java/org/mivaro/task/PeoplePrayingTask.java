/*
 * Fetches the first page of prayers recorded for one prayer assignment at the current location, up
 * to 25 of them, and maps the reply to a PrayerAssignmentPrayerCollection. A failure flags
 * unauthorized, goes to handleForbidden, or is recorded, and returns null.
 */
package org.mivaro.task;

import java.util.ArrayList;

import org.mivaro.content.PrayerAssignmentPrayerCollection;
import org.mivaro.content.ShareLocation;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class PeoplePrayingTask extends CallbackAsyncTask<Void, Void, PrayerAssignmentPrayerCollection> {

    private final long prayerAssignmentId;
    /**
     * Fixed at 1, so only the first 25 prayers are ever requested.
     */
    final int page = 1;
    private ShareLocation shareLocation;

    public PeoplePrayingTask(ShareLocation shareLocation, long prayerAssignmentId) {
        this.prayerAssignmentId = prayerAssignmentId;
        this.shareLocation = shareLocation;
    }

    private PrayerAssignmentPrayerCollection fetchPrayers() {
        try {
            ArrayList<String> queryItems = new ArrayList<String>() {{
                add("page=" + String.valueOf(page));
                add("items_per_page=25");
            }};
            // The assignment id is sent both in the path and as a query item; for id 9 the request
            // goes to /prayer/assignment/9/prayer with prayer_assignment_id=9 among its query
            // items.
            queryItems.add("prayer_assignment_id=" + prayerAssignmentId);

            String url = BaseApplication.getLocationPath(false) + String.format("/prayer/assignment/%s/prayer", prayerAssignmentId);
            String responseBody = BaseApplication.getServer().getWithQueryItems(url, queryItems, false, null);
            TableContentMapper mapper  = new TableContentMapper();
            // The body is parsed to a tree first and then mapped from that tree into the
            // collection.
            return mapper.readValue(mapper.readTree(responseBody), PrayerAssignmentPrayerCollection.class);
        } catch (UnauthorizedException e) {
            unauthorized = true;
        } catch (ForbiddenException e){
            handleForbidden(e);
        } catch (Exception e) {
            setResultAndError(null, e);
        }
        return null;
    }

    @Override
    protected PrayerAssignmentPrayerCollection doInBackground(Void... params) {
        return fetchPrayers();
    }
}
