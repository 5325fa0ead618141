package org.mivaro.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/*
 * Abstracts the use of shared preferences requests (writing/reading/modifying) for general use
 * throughout the app.
 *
 */
public final class PreferenceUtils {

    private final static String TAG = PreferenceUtils.class.getSimpleName();

    private PreferenceUtils() {

    }

    // Clear the GCM token
    public static void clearGcmRegistrationId() {
        final SharedPreferences def = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getAppContext());
        final SharedPreferences.Editor editor = def.edit();
        editor.remove("gcmRegistrationId");
        // apply() updates memory at once and writes to disk in the background.
        editor.apply();
    }

    // Set the version of the last version of the application run
    public static void setLastAppVersion(final int versionNumber) {
        final SharedPreferences def = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getAppContext());
        final SharedPreferences.Editor editor = def.edit();
        editor.putInt("lastAppVersion", versionNumber);
        editor.apply();
    }

    // Set whether the registration warning has been shown yet or not
    public static void setMemberWarningShown(final int registrationId, final boolean hasBeenShown) {
        final SharedPreferences def = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getAppContext());
        final SharedPreferences.Editor editor = def.edit();
        // Copy the stored set, which must not be modified in place
        final Set<String> set = new HashSet<>(def.getStringSet("memberWarningShown", new HashSet<>()));

        if (!hasBeenShown) {
            // Ids are stored as decimal strings. Removing an absent id does nothing.
            set.remove(Integer.toString(registrationId));
        } else {
            set.add(Integer.toString(registrationId));
        }

        editor.putStringSet("memberWarningShown", set);
        editor.apply();
    }

    // Set the GCM registration ID that is used to support push notifications
    public static void setGcmRegistrationId(final String registrationId) {
        // null is ignored and leaves any stored id in place; clearGcmRegistrationId removes it.
        if (registrationId != null) {
            final SharedPreferences def = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getAppContext());
            final SharedPreferences.Editor editor = def.edit();
            editor.putString("gcmRegistrationId", registrationId);
            editor.apply();
        }
    }

    // Returns whether the user has seen the member warning dialog or not
    public static boolean isMemberWarningShown(final int registrationId) {
        final SharedPreferences def = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getAppContext());
        // The returned set is only read here, so no copy is needed.
        final Set<String> set = def.getStringSet("memberWarningShown", new HashSet<>());

        return set.contains(Integer.toString(registrationId));
    }

    /**
     * Stores "groupId|expiryMillis". For example, group 42 at time 1,000,000 gives "42|1300000".
     * Each call adds a new entry, and nothing in this class removes old ones.
     */
    public static void addPendingGroup(final int groupId) {
        final SharedPreferences def = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getAppContext());
        final SharedPreferences.Editor editor = def.edit();
        // Copy the stored set, which must not be modified in place
        final Set<String> pendingGroupSet = new HashSet<>(def.getStringSet("pendingGroups", new HashSet<>()));
        final long currentDate = Calendar.getInstance().getTimeInMillis();
        // Add five minutes to the sent date
        final long expirationDate = currentDate + 300_000;

        pendingGroupSet.add(String.format("%s|%s", groupId, expirationDate));

        editor.putStringSet("pendingGroups", pendingGroupSet);
        editor.apply();
    }

    /**
     * True while any entry for groupId expires later than now. Expired entries are skipped, not
     * removed.
     */
    public static boolean isGroupPending(final int groupId) {
        boolean isPending = false;
        final SharedPreferences def = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getAppContext());
        final Set<String> pendingGroupSet = def.getStringSet("pendingGroups", new HashSet<>());

        // Review the collection until we find an unexpired entry for the group
        for (final String pendingGroup : pendingGroupSet) {
            try {
                final String[] parts = pendingGroup.split("[|]");
                final int registrationId = Integer.parseInt(parts[0]);
                final long timeStamp = Long.parseLong(parts[1]);

                if (groupId == registrationId) {
                    if (Calendar.getInstance().getTimeInMillis() < timeStamp) {
                        isPending = true;
                        break;
                    }
                }
            } catch (final Exception e) {
                // Malformed entries, including ones with no '|', are logged and skipped.
                Logger.getInstance().logException(TAG, "Unable to parse pending group", e);
            }
        }

        return isPending;
    }

    /* ---------------------------
     * Getters for preferences
     * ---------------------------
     */

    public static String getGcmRegistrationId() {
        final SharedPreferences def = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getAppContext());
        return def.getString("gcmRegistrationId", null);
    }

    public static int getLastAppVersion() {
        final SharedPreferences def = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getAppContext());
        // Returns MIN_VALUE on first run. It never equals a real version code, so a stored token
        // then counts as invalid.
        return def.getInt("lastAppVersion", Integer.MIN_VALUE);
    }

    public static long getLastNotificationTimestamp() {
        final SharedPreferences def = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getAppContext());
        // Returns 0 when never set.
        return def.getLong("lastNotificationTimestamp", 0);
    }

    public static void setLastNotificationTimestamp(final long timeStamp) {
        final SharedPreferences def = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getAppContext());
        final SharedPreferences.Editor editor = def.edit();
        editor.putLong("lastNotificationTimestamp", timeStamp);
        editor.apply();
    }
}
