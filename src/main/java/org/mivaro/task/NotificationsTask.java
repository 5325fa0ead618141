/*
 * Fetches one page of notifications for an account, 25 per page, newest first, limited to the
 * types listed in NotificationFilter. The reply is mapped to a NotificationCollection. The params
 * list is shared: callers may add items through addParam before the task runs, and
 * fetchNotifications appends the paging, ordering and filter items after them.
 */
package org.mivaro.task;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.mivaro.content.Account;
import org.mivaro.content.NotificationCollection;
import org.mivaro.content.ShareLocation;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.NotificationFilter;

public class NotificationsTask extends CallbackAsyncTask<Void, Void, NotificationCollection> {

    private ShareLocation shareLocation;
    private final int page;
    private ArrayList<String> params = new ArrayList<String>();

    public NotificationsTask(Account account, int page) {
        this.page = page;
        this.shareLocation = account;
    }

    private NotificationCollection fetchNotifications() {
        try{
            params.add(String.format("%s=%s", "page", String.valueOf(page)));
            params.add(String.format("%s=%s", "items_per_page", "25"));
            params.add("order_by=created_date");
            params.add("order=DESC");
            // Each type gets its own indexed item, so with two types the query holds
            // notification_filter[0]=<first> and notification_filter[1]=<second>.
            for(int i = 0; i < NotificationFilter.NOTIFICATION_TYPES.length; i++) {
                params.add(String.format("%s[%d]=%s", "notification_filter", i, NotificationFilter.NOTIFICATION_TYPES[i]));
            }

            // The account serves as the share location, so its own location type and id form the
            // path.
            String path = "/" + shareLocation.getLocationType().getName() + "/" + shareLocation.getId() +
                    "/member/notification";

            String responseBody = BaseApplication.getServer().getWithQueryItems(path, params, true, null);
            return new TableContentMapper().readValue(responseBody, NotificationCollection.class);
        } catch (UnauthorizedException e) {
            unauthorized = true;
        } catch (ForbiddenException e){
            handleForbidden(e);
        } catch (Exception e) {
            setResultAndError(null, e);
        }
        return null;
    }

    /**
     * Values are URL-encoded, but keys are used as given. Call this before execute, because
     * fetchNotifications reads the list on the background thread. UTF-8 is a charset every Java
     * platform must support, so the catch is not reached in practice.
     */
    public final void addParam(String key, String val) {
        try {
            params.add(String.format("%s=%s", key, URLEncoder.encode(val, "UTF-8")));
        } catch (UnsupportedEncodingException uee) {
        }
    }

    @Override
    protected NotificationCollection doInBackground(Void... params) {
        return fetchNotifications();
    }
}
