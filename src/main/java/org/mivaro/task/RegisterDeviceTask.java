/*
 * Registers the device for push messages and then tells the server which notification kinds to
 * deliver. registerDevice gets a registration id from Google Cloud Messaging and stores it with
 * the app version code in preferences. It then posts the id, app id, platform, version and every
 * filter below to /push-notification-device, expecting HTTP 201 Created. The task result is true
 * only if every step completed, and false otherwise.
 */
package org.mivaro.task;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.Logger;
import org.mivaro.utils.PreferenceUtils;
import org.mivaro.utils.PushUtils;

public class RegisterDeviceTask extends CallbackAsyncTask {

    /**
     * The entries follow a scope.kind.event pattern and are sent in array order, each as its own
     * indexed parameter.
     */
    private static final String[] notificationFilters = new String[] {
            "church.prayer.request",
            "campus.prayer.request",
            "group.prayer.request",

            "church.serve.share",
            "campus.serve.share",
            "group.serve.share",

            "church.serve.invite",
            "campus.serve.invite",
            "group.serve.invite",

            "church.serve.signup",
            "campus.serve.signup",
            "group.serve.signup",

            "none.request.friendship",
            "none.quicknote.sent",

            "church.prayer.commentAfter",
            "campus.prayer.commentAfter",
            "group.prayer.commentAfter",

            "church.prayer.praise",
            "campus.prayer.praise",
            "group.prayer.praise",

            "church.discussion.post",
            "campus.discussion.post",
            "group.discussion.post",

            "church.discussion.comment",
            "campus.discussion.comment",
            "group.discussion.comment",

            "church.discussion.commentAfter",
            "campus.discussion.commentAfter",
            "group.discussion.commentAfter",

            "church.prayer.prayed",
            "campus.prayer.prayed",
            "group.prayer.prayed",

            "church.prayer.comment",
            "campus.prayer.comment",
            "group.prayer.comment",

            "church.serve.volunteer",
            "campus.serve.volunteer",
            "group.serve.volunteer",

            "church.serve.withdraw",
            "campus.serve.withdraw",
            "group.serve.withdraw",

            "church.serve.comment",
            "campus.serve.comment",
            "group.serve.comment",

            "church.serve.commentAfter",
            "campus.serve.commentAfter",
            "group.serve.commentAfter",
    };

    // weak reference to the caller's context
    private WeakReference<Context> contextRef;

    public RegisterDeviceTask(Context context) {
        // Holding the context weakly lets the caller's context be collected while the task runs;
        // if it has been, the task returns false without recording an error.
        contextRef = new WeakReference<>(context);
    }

    private Boolean registerDevice() {
        boolean requestSucceeded = false;
        try {
            Context context = contextRef.get();
            if (context != null) {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                // register blocks on a network call, which is why this runs inside doInBackground.
                final String regid = gcm.register("YOUR_GCM_SENDER_ID");
                // The id and app version are saved before the server call, so they persist even
                // when the post that follows fails.
                PreferenceUtils.setGcmRegistrationId(regid);
                PreferenceUtils.setLastAppVersion(PushUtils.getAppVersionCode(context));

                HashMap<String, String> params = new HashMap<String, String>() {{
                    put("device_id", regid);
                    put("mobile_app_id", "YOUR_MOBILE_APP_ID");
                    put("system", "android");
                    put("version", "2");
                }};
                for (int i = 0; i < notificationFilters.length; i++) {
                    // Each filter gets its array index, e.g.
                    // notification_filter[0]=church.prayer.request.
                    params.put(String.format("notification_filter[%d]", i), notificationFilters[i]);
                }

                // http post request
                String response = BaseApplication.getServer().getWithParams("/push-notification-device", params, HttpURLConnection.HTTP_CREATED);

                // The response is only logged; success means the request returned without
                // throwing.
                Logger.getInstance().debug("Registration", response);
                requestSucceeded = true;
            }
        } catch (IOException e) {
            setResultAndError(null, e);
            requestSucceeded = false;
        } catch (UnauthorizedException e) {
            unauthorized = true;
            requestSucceeded = false;
        } catch (ForbiddenException e) {
            handleForbidden(e);
            requestSucceeded = false;
        } catch (Exception e) {
            setResultAndError(null, e);
            requestSucceeded = false;
        }
        // Every catch branch leaves this false, so any failure gives a false result.
        return requestSucceeded;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return registerDevice();
    }
}
