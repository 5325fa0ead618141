/*
 * Marks one notification as read for an account by issuing a GET with mark_read=1 on that
 * notification's member path, expecting 200. On success the notification cache is invalidated. A
 * failure either sets the unauthorized flag, is recorded, or goes to handleForbidden. The task
 * returns null in every case.
 */
package org.mivaro.task;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.mivaro.content.Account;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.http.Server;
import org.mivaro.utils.BaseApplication;

public class NotificationMarkReadTask extends CallbackAsyncTask<Void, Void, Void> {

    private final Account account;
    private final long notificationId;

    public NotificationMarkReadTask(Account account, long notificationId) {
        this.account = account;
        this.notificationId = notificationId;
    }

    private Void markRead() {
        try {
            String path = "/" + account.getLocationType().getName() + "/" + account.getId() +
                    String.format("/member/notification/%s", notificationId);

            Server server = BaseApplication.getServer();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("mark_read", "1");
            server.getWithParams(path, params, HttpURLConnection.HTTP_OK);
            // This is reached only when the request returned without throwing, so a failed mark
            // leaves the cached notifications in place.
            BaseApplication.invalidateCache("notification");
        } catch (UnauthorizedException e) {
            unauthorized = true;
        } catch (IOException e) {
            setResultAndError(null, e);
        } catch (ForbiddenException e){
            handleForbidden(e);
        }
        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return markRead();
    }
}
