/*
 * Turns an incoming push message into a status-bar notification that opens the matching screen.
 * onHandleIntent handles only regular messages for an authorized user and parses ids from the
 * extras. It drops messages meant for another church, and those with neither a location nor a
 * recognised key. When the content type resolves, it first fetches the assignment with
 * GetContentAssignmentTask and builds the target from that result; otherwise it builds the target
 * straight from the message. createContentIntent picks the activity and packs the extras, and
 * showNotification posts the notification, using a last-notification timestamp in PreferenceUtils
 * to throttle sounds.
 */
package org.mivaro.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Calendar;

import org.table.pillarbiblefellowship.R;
import org.mivaro.BuildConfig;
import org.mivaro.activity.LessonDetailActivity;
import org.mivaro.activity.MainFeedActivity;
import org.mivaro.activity.NotificationsActivity;
import org.mivaro.activity.PrayerDetailActivity;
import org.mivaro.activity.QuickNotesActivity;
import org.mivaro.activity.ServeDetailActivity;
import org.mivaro.activity.SharedItemDetailActivity;
import org.mivaro.activity.TopicDetailActivity;
import org.mivaro.auth.Authorization;
import org.mivaro.content.Assignment;
import org.mivaro.content.ContentType;
import org.mivaro.content.LocationType;
import org.mivaro.task.CallbackAsyncTask.OnTaskCompleteListener;
import org.mivaro.task.GetContentAssignmentTask;
import org.mivaro.utils.PreferenceUtils;

/**
 * This {@link IntentService} does the actual handling of the GCM message.
 * When the service is finished, it calls
 * {@code GcmBroadcastReceiver.completeWakefulIntent()}.
 */
public class GcmIntentService extends IntentService {
    public static final String tag = GcmIntentService.class.getSimpleName();

    public GcmIntentService() {
        super("GcmIntentService");
    }
	
	/**
	 * Every notification is posted under id 1, so a new message replaces the one still shown
	 * instead of stacking.
	 */
	final void showNotification(String message, Intent contentIntent) {
        NotificationManager mNotificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 is shared by all notifications; with FLAG_UPDATE_CURRENT, a pending
        // intent for the same activity gets its extras replaced by the newest message's.
        PendingIntent contentPending = PendingIntent.getActivity(this, 0,
                contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(GcmIntentService.this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.new_table_notification))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentText(message);

        notificationBuilder.setContentIntent(contentPending);

        long lastNotification = PreferenceUtils.getLastNotificationTimestamp(),
             now = Calendar.getInstance().getTimeInMillis();

        // Sound plays only if more than 5000 ms have passed since the last sounding notification;
        // e.g. last at 10000 and now 14000 gives 4000, so this one is silent and the timestamp
        // stays at 10000.
        if ((now - lastNotification) > 5000) {
            PreferenceUtils.setLastNotificationTimestamp(now);
            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        Notification notice = notificationBuilder.build();
        notice.flags |= Notification.FLAG_SHOW_LIGHTS;
        // Dismiss the notification when it is clicked
        notice.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(1, notice);
    }

    /**
     * Chooses the activity from the content type and falls back to the key only when the type does
     * not resolve; every branch gets the same extras, with churchId, the ids and the names passed
     * through unchanged.
     */
    protected final Intent createContentIntent(
            String key, int churchId, String contentType,
            long assignmentId, String locationType, int locationId) {
        final Intent intent;
        ContentType content = ContentType.fromString(contentType);
        // A content type resolving to SERVE whose key contains "share" is routed as a shared item,
        // so it opens SharedItemDetailActivity.
        if (content == ContentType.SERVE && key.contains("share")) {
            content = ContentType.SHARED_ITEM;
        }

        if (content != null) {
            switch (content) {
                case LESSON:
                    intent = new Intent(this, LessonDetailActivity.class);
                    break;
                case PRAYER:
                    intent = new Intent(this, PrayerDetailActivity.class);
                    break;
                case TOPIC:
                    intent = new Intent(this, TopicDetailActivity.class);
                    break;
                case SERVE:
                    intent = new Intent(this, ServeDetailActivity.class);
                    break;
                case SHARED_ITEM:
                    intent = new Intent(this, SharedItemDetailActivity.class);
                    break;
                default:
                    intent = new Intent(this, MainFeedActivity.class);
                    break;
            }
        } else if (key.contains("friendship") || key.contains("relationship")){
            intent = new Intent(this, NotificationsActivity.class);
        } else if (key.contains("quicknote")) {
            intent = new Intent(this, QuickNotesActivity.class);
        } else {
            intent = new Intent(this, MainFeedActivity.class);
        }

        Bundle bundle = new Bundle();
        // The raw contentType string is stored, not the remapped enum, so the detail screen sees
        // what the caller passed.
        bundle.putLong("extra_assignment_id", assignmentId);
        bundle.putString("extra_content_type", contentType);
        bundle.putInt("extra_location_id", locationId);
        bundle.putString("extra_model_name", locationType);
        bundle.putInt("church_id", churchId);
        bundle.putBoolean("extra_from_notification", true);

        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent yields an empty bundle, so handling is skipped and control goes straight
        // to completeWakefulIntent below.
        Bundle extras = (intent != null) ? intent.getExtras() : new Bundle();
        if (extras != null && !extras.isEmpty()) {
            GoogleCloudMessaging.getInstance(this);
            /*
             * Filter messages based on message type; only regular GCM
             * messages are handled, any other type is ignored.
             * */
            String messageType;
            // Only the RECEIVE action is processed; on it, a missing message_type counts as a
            // regular "gcm" message, and any other type matches no case.
            if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
                messageType = null;
            } else {
                messageType = intent.getStringExtra("message_type");
                if (messageType == null) messageType = "gcm";
            }
            if (messageType != null) {
                switch (messageType) {
                    case "gcm":
                        try {
                            // Any exception inside this block, including a NumberFormatException
                            // from a non-numeric id below, is caught, and the message is dropped
                            // without a notification.
                            if (Authorization.getInstance(GcmIntentService.this).isAuthorized()) {
                                final String alert = extras.getString("alert", ""),
                                        key = extras.getString("key", "");
                                // Absent ids default to -1, which fails the positive checks below.
                                final int churchId = Integer.parseInt(extras.getString("church_id", "-1"));

                                final String contentType = extras.getString("content_type", "");
                                final long assignmentId = Long.parseLong(extras.getString("assignment_id", "-1"));

                                final String locationType = extras.getString("location_type", "");
                                final int locationId = Integer.parseInt(extras.getString("location_id", "-1"));

                                // When the build is tied to a positive church id, messages for any
                                // other church leave the switch here; otherwise a positive church
                                // id is required, plus either a positive location id with a
                                // location type or a friendship, relationship or quicknote key.
                                if ((BuildConfig.CHURCH_ID != null && BuildConfig.CHURCH_ID > 0)
                                        && churchId != BuildConfig.CHURCH_ID.intValue()) {
                                    break;
                                } else if (churchId > 0 && ((locationId > 0 && !locationType.isEmpty())
                                        || key.contains("friendship") || key.contains("relationship") || key.contains("quicknote"))) {
                                    ContentType content = ContentType.fromString(contentType);
                                    // Same SERVE-to-SHARED_ITEM remap as in createContentIntent,
                                    // so the null check sees the type that will be routed.
                                    if (content == ContentType.SERVE && key.contains("share")) {
                                        content = ContentType.SHARED_ITEM;
                                    }
                                    if (content == null) {
                                        showNotification(alert,
                                                createContentIntent(key, churchId, contentType,
                                                        assignmentId, locationType, locationId));
                                    } else {
                                        // The notification is then built from the fetched
                                        // assignment's content type name and id rather than from
                                        // the message's own values.
                                        GetContentAssignmentTask assignmentTask =
                                                new GetContentAssignmentTask(content, assignmentId,
                                                        LocationType.fromName(locationType), locationId);
                                        assignmentTask.setOnTaskCompletableListener(new OnTaskCompleteListener() {
                                            @Override public void onTaskComplete(Object result) {
                                                Assignment assignment = (Assignment) result;
                                                // A result that is null or not an Assignment throws
                                                // here and is caught, so no notification appears.
                                                try {
                                                    showNotification(alert,
                                                            createContentIntent(key, churchId, assignment.getContentTypeName(),
                                                                    assignment.getId(), locationType, locationId));
                                                } catch (Exception e) {
                                                }
                                            }
                                        });
                                        assignmentTask.execute();
                                    }
                                }
                            }
                        } catch (Exception ex) {
                        }
                        break;
                }
            }
        }
        // Let the receiver complete the wakeful intent.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
