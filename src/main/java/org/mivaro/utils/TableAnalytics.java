/*
 * Builds one analytics event per call and hands it to a background TableAnalyticsTask, and also
 * offers two string helpers for labelling content types. trackEvent collects the current account,
 * member and share location from BaseApplication into a metadata map. It wraps that map with a
 * timestamp, collection and action, and builds a separate device context holding network state,
 * locale, last known location and app build details. The class-wide currentTask field holds the
 * one task in flight. Each new call cancels that task before starting another, and the task's
 * completion, error and cancel callbacks clear the field.
 */
package org.mivaro.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.UUID;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Account;
import org.mivaro.content.Assignment;
import org.mivaro.content.ContentType;
import org.mivaro.content.LocationType;
import org.mivaro.content.Person;
import org.mivaro.content.ShareLocation;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.TableAnalyticsTask;

public class TableAnalytics {
    /**
     * Log tag used when failures are reported through Logger.
     */
    final static String TAG = TableAnalytics.class.getSimpleName();

    /**
     * The only task tracked at any time, shared by all calls and set back to null by the task's
     * own callbacks.
     */
    static TableAnalyticsTask currentTask;

    /**
     * Maps a raw serve type key to its label, so "serve" becomes "Need" and "lesson" becomes
     * "Teaching". A key not listed is returned unchanged, and a null key throws
     * NullPointerException because a switch on a String dereferences it.
     */
    public static String toDisplayName(String serveType) {
        String output = serveType;
        switch (serveType) {
            case "prayer":
                output = "Prayer";
                break;
            case "serve":
                output = "Need";
                break;
            case "topic":
                output = "Topic";
                break;
            case "shared_item":
                output = "Shared Item";
                break;
            case "lesson":
                output = "Teaching";
                break;
        }
        return output;
    }

    /**
     * Converts each key in order through toDisplayName; a null list yields an empty list rather
     * than null.
     */
    public static List<String> toDisplayNames(List<String> serveTypes) {
        List<String> output = new ArrayList<>();
        if (serveTypes != null) {
            ListIterator<String> iter = serveTypes.listIterator();
            while (iter.hasNext()) {
                output.add(toDisplayName(iter.next()));
            }
        }
        return output;
    }

    /**
     * metadata may be null. When a map is given, the caller's own map is filled in place with the
     * keys below, so it must be mutable.
     */
    public static void trackEvent(Assignment assignment, String collection, String action, Map<String, Object> metadata) {
        final Context context = BaseApplication.getAppContext();
        final String id = UUID.randomUUID().toString();

        final Account account = BaseApplication.getCurrentAccount();
        final Person person = account != null ? account.getMember() : null;
        final ShareLocation shareLocation = BaseApplication.getCurrentShareLocation();

        if (metadata == null) {
            metadata = new HashMap<>();
        }

        if (person != null) {
            metadata.put("member_id", Long.toString(person.getId()));
        }

        // church_id, campus_id and group_id are always put, as null when unknown, so the payload
        // keeps the same keys whatever the account state.
        if (account != null) {
            metadata.put("church_id", account.getId());
        } else {
            metadata.put("church_id", null);
        }

        // At most one of campus_id and group_id holds the location id, chosen by comparing type
        // names. For a group location with id 42 the result is campus_id null and group_id 42.
        if (shareLocation != null && shareLocation.getLocationType() != null) {
            metadata.put("campus_id", shareLocation.getLocationType().getName().equals(LocationType.CAMPUS.getName()) ? shareLocation.getId() : null);
            metadata.put("group_id", shareLocation.getLocationType().getName().equals(LocationType.GROUP.getName()) ? shareLocation.getId() : null);
        } else {
            metadata.put("campus_id", null);
            metadata.put("group_id", null);
        }

        // Turns the content type into a display label. A type with no case falls to default and is
        // stored as the enum value itself rather than a String. getType() must not return null,
        // since a switch on a null enum throws.
        if (assignment != null) {
            ContentType type = assignment.getType();
            switch (type) {
                case PRAYER:
                    metadata.put("object", "Prayer");
                    break;
                case TOPIC:
                    metadata.put("object", "Topic");
                    break;
                case SERVE:
                    metadata.put("object", "Serve");
                    break;
                case SHARED_ITEM:
                    metadata.put("object", "Shared Item");
                    break;
                case LESSON:
                    metadata.put("object", "Teaching");
                    break;
                default:
                    metadata.put("object", type);
                    break;
            }

            metadata.put("id", assignment.getId());
        }

        Map<String, Object> main = new HashMap<>();

        String timestamp = DateUtils.getDateTodayISO();
        main.put("timestamp", timestamp);
        main.put("collection", collection);
        main.put("action", action);
        main.put("metadata", metadata);

        // getDefaultAdapter returns null on devices without Bluetooth, hence the null check before
        // isEnabled.
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        String carrierName = telephonyManager.getNetworkOperatorName();

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // Flags are stored as the strings "true" and "false", not booleans. With no active
        // network, both cellular and wifi read "false".
        Map<String, Object> network = new HashMap<>();
        network.put("bluetooth", (btAdapter != null && btAdapter.isEnabled() ? "true" : "false"));
        network.put("carrier", carrierName);
        network.put("cellular", (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE ? "true" : "false"));
        network.put("wifi", (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ? "true" : "false"));

        // Both coordinates are put as null when no last location is known, so the keys are still
        // present.
        Map<String, Object> location = new HashMap<>();
        Location lastLocation = LocationUtils.getLastLocation();
        if (lastLocation == null) {
            location.put("latitude", null);
            location.put("longitude", null);
        } else {
            location.put("latitude", lastLocation.getLatitude());
            location.put("longitude", lastLocation.getLongitude());
        }

        Map<String, Object> app = new HashMap<>();
        app.put("name", (String) context.getResources().getText(R.string.app_name));

        // versionCode goes under "version" and versionName under "build". If the package lookup
        // fails, the error is logged and the app map has neither key.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            int versionCode = info.versionCode;
            app.put("version", Integer.toString(versionCode));
            app.put("build", info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.getInstance().logException(TAG, "Unable to parse build info", e);
        }


        // Converts the upper-case environment key into the title-case label that is sent, so
        // "PRODUCTION" becomes "Production".
        String environment = "PRODUCTION";
        switch (environment) {
            case "PRODUCTION":
                environment = "Production";
                break;
            case "STAGING":
                environment = "Staging";
                break;
        }
        app.put("environment", environment);

        // Device and app details travel apart from main and are passed to the task as its third
        // argument.
        Map<String, Object> context2 = new HashMap<>();
        context2.put("network", network);
        context2.put("locale", context.getResources().getConfiguration().locale);
        context2.put("location", location);
        context2.put("app", app);

        // Cancelling with true asks the running task to stop, so an earlier event still in flight
        // may not finish once a new one is tracked.
        if (currentTask != null) currentTask.cancel(true);

        // The random UUID made at the start identifies this event to the task.
        currentTask = new TableAnalyticsTask(id, main, context2);
        currentTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(Object result) {
                currentTask = null;
            }
        });

        currentTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
            @Override
            public void onError(Object result, Exception e) {
                Logger.getInstance().logException(TAG, "Error tracking Table Analytics: ", e);
                currentTask = null;
            }
        });

        currentTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
            @Override
            public void onCancel() {
                currentTask = null;
            }
        });

        currentTask.execute();
    }

    /**
     * Upper-cases only the first character, so "prayer" becomes "Prayer". Null or empty input
     * returns an empty string instead of throwing.
     */
    public static String capitalize(String value) {
        if (value == null || value.length() == 0) {
            return "";
        }

        if (value.length() == 1) {
            return value.toUpperCase();
        }

        return value.substring(0, 1).toUpperCase() + value.substring(1);
    }
}
