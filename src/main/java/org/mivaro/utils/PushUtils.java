package org.mivaro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.GooglePlayServicesUtil;

import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.RegisterDeviceTask;

public class PushUtils {

    private PushUtils() {

    }

    /**
     * Returns "" rather than null when no id is stored or the app version differs from the last
     * stored one. The stored id itself is left untouched.
     */
    public static String getValidGcmRegistrationId(final Context context) {
        String output = getGcmRegistrationId();

        // Invalidate the token if it's an empty string or the version number has changed
        // since the last time the app was run
        if (output == null || output.isEmpty() || PreferenceUtils.getLastAppVersion() != getAppVersionCode(context)) {
            output = "";
        }

        return output;
    }

    public static void registerDevice(final Context context,
                                             final CallbackAsyncTask.OnErrorListener errorListener,
                                             final CallbackAsyncTask.OnTaskCompleteListener taskComplete) {
        final RegisterDeviceTask registerDeviceTask = new RegisterDeviceTask(context);
        // Listeners are set before execute() so they are in place when the task runs.
        registerDeviceTask.setOnErrorListener(errorListener);
        registerDeviceTask.setOnTaskCompletableListener(taskComplete);
        registerDeviceTask.execute();
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't and the error is recoverable, display a dialog that lets the
     * user resolve it.
     */
    public static boolean checkPlayServices(final Activity activity) {
        // A result code of 0 counts as success. Any other code returns false, and the error dialog
        // is shown only when the error is user-recoverable.
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        boolean result = true;

        if (resultCode != 0) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 9000).show();
            }

            result = false;
        }

        return result;
    }

    /**
     * @return Application's version code from the {@code PackageInfo}.
     */
    public static int getAppVersionCode(final Context context) {
        try {
            final PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
            // Failing to find this app's own package is turned into an unchecked exception.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Returns whether Google Play Services is available on the device.
     */
    public static boolean isPlayServicesAvailable(final Activity activity) {
        // Same check as checkPlayServices, but nothing is ever shown.
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

        return resultCode == 0;
    }

    private static String getGcmRegistrationId() {
        return PreferenceUtils.getGcmRegistrationId();
    }
}
