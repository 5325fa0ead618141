/*
 * Drives whole screens and services under Robolectric against the in-process server, and checks
 * what the app shows or starts and the records the server received. Deep links enter through
 * DashboardWebActivity via openLink, and next and follow read the intents it starts. Push messages
 * are built by push and delivered by handle and receive the way the platform would. Token expiry
 * is set up by expire on both the server record and the device. Counts are read before an action,
 * so the new server record is found by index afterwards.
 */
package org.mivaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Browser;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.codehaus.jackson.map.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivaro.activity.DashboardWebActivity;
import org.mivaro.activity.LauncherActivity;
import org.mivaro.activity.LessonDetailActivity;
import org.mivaro.activity.LessonSearchActivity;
import org.mivaro.activity.LessonSeriesActivity;
import org.mivaro.activity.MainFeedActivity;
import org.mivaro.activity.NotificationsActivity;
import org.mivaro.activity.PrayerDetailActivity;
import org.mivaro.activity.QuickNotesActivity;
import org.mivaro.activity.SharedItemDetailActivity;
import org.mivaro.activity.SignInActivity;
import org.mivaro.activity.WebActivity;
import org.mivaro.auth.Authorization;
import org.mivaro.content.Church;
import org.mivaro.content.LessonNote;
import org.mivaro.content.Oauth2Token;
import org.mivaro.persistence.DAOFactory;
import org.mivaro.push.GcmIntentService;
import org.mivaro.utils.BaseApplication;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.table.pillarbiblefellowship.R;

/** Web pages and deep links, push, the token refresh, local storage, analytics and other background jobs. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends AppTest {

    @Test
    public void aLinkInATeachingOpensTheWebPageWithUpBackToTheTeaching() {
        // Signing in makes church 1 the current account, which the links below name.
        signIn("tom@example.com", "tom123");
        // The id in the path, 609, is what the teaching selects, as the waitFor below checks.
        LessonDetailActivity lesson = follow(openLink("mivaro://content/church/1/lesson/609?content_id=511"), LessonDetailActivity.class);
        waitFor(() -> BaseApplication.getSelectedItem() != null && BaseApplication.getSelectedItem().getId() == 609);
        // The event count is taken before the web page opens, so the new analytics event sits at
        // this index.
        int events = server.items("event").size();

        // EXTRA_APPLICATION_ID set to this app's own package marks the link as coming from inside
        // the app, which the app then opens in its own WebActivity.
        lesson.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.org/cedar/events"))
                .putExtra(Browser.EXTRA_APPLICATION_ID, lesson.getPackageName()));
        WebActivity web = follow(lesson, WebActivity.class);
        // The shadow WebView records the last URL given to loadUrl; no page is fetched.
        assertEquals("https://www.example.org/cedar/events", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The event is sent in the background, so the test waits for a new record to appear.
        waitFor(() -> server.items("event").size() > events);
        Map<?, ?> event = (Map<?, ?>) server.items("event").get(events).get("body");
        assertEquals("View", event.get("collection"));
        assertEquals("Web View", event.get("action"));
        Map<?, ?> metadata = (Map<?, ?>) event.get("metadata");
        assertEquals("https://www.example.org/cedar/events", metadata.get("link"));
        // The member id arrives as a string and the church id as a number, as the server decoded
        // the body.
        assertEquals("102", metadata.get("member_id"));
        assertEquals(1, metadata.get("church_id"));

        // Up rebuilds the teaching's intent from the selected item (navigating itself is not observable under Robolectric)
        assertTrue(web.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
    }

    @Test
    public void deepLinksOpenTheirScreens() {
        signIn("tom@example.com", "tom123");
        // The same link as an implicit browsable intent checks that the manifest's intent filter
        // routes it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("mivaro://feed?filter=prayer")).addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0);
        // Only the first matching activity is checked.
        assertEquals(DashboardWebActivity.class.getName(), handlers.get(0).activityInfo.name);

        // Each link opens DashboardWebActivity, which starts the screen for the path; next checks
        // that screen's class and returns its intent, so the extras can be checked.
        assertEquals("prayer", next(openLink("mivaro://feed?filter=prayer"), MainFeedActivity.class).getStringExtra("filter_flag"));
        // The series id is taken from the last path segment as a long.
        assertEquals(501L, next(openLink("mivaro://list/church/1/lessonseries/501"), LessonSeriesActivity.class).getLongExtra("lesson_series_id", 0));
        // The same path without an id opens the search screen on the series tab.
        assertEquals(LessonSearchActivity.SelectedTab.SERIES.getIndex(),
                next(openLink("mivaro://list/church/1/lessonseries"), LessonSearchActivity.class).getIntExtra("extra_selected_tab", -1));
        // The last path segment names the lesson subtype.
        assertEquals("sermon", next(openLink("mivaro://list/church/1/lessons/sermon"), LessonSearchActivity.class).getStringExtra("lesson_subtype"));
        // a teaching of a campus names the campus before its type and id
        Intent campusLesson = next(openLink("mivaro://content/church/1/campus/11/lesson/609?content_id=511"), LessonDetailActivity.class);
        // Joined into one string, so a single assertion covers the model name, the location id and
        // the assignment id.
        assertEquals("campus 11 609", campusLesson.getStringExtra("extra_model_name") + " " + campusLesson.getIntExtra("extra_location_id", 0)
                + " " + campusLesson.getLongExtra("extra_assignment_id", 0));
        // A link segment resolves to the church's website address, with mobile navigation turned
        // on.
        Intent website = next(openLink("mivaro://link/church/1/Website"), WebActivity.class);
        assertEquals("https://www.example.org/cedar", website.getStringExtra("WEB_URL"));
        assertTrue(website.getBooleanExtra("MOBILE_NAVIGATION", false));
    }

    @Test
    public void launchRegistersThisDeviceForPushAndThenOpensTheFeed() {
        signIn("tom@example.com", "tom123");
        // Counted before launch; registering adds one device record.
        int devices = server.items("device").size();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher registers first and only then starts the next screen, so the test waits for
        // that start.
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        follow(launcher, MainFeedActivity.class);

        Map<String, Object> device = server.items("device").get(devices);
        // Read through Number, so the check holds whether the decoded value is an Integer or a
        // Long.
        assertEquals(102L, ((Number) device.get("user_id")).longValue());
        assertEquals("android", device.get("system"));
        // Only the length of the filter list is checked, not its entries.
        assertEquals(47, ((List<?>) device.get("notification_filter")).size());
        // The device id sent to the server is the same one kept in preferences, where the next
        // launch finds it.
        assertEquals(device.get("device_id"), PreferenceManager.getDefaultSharedPreferences(launcher).getString("gcmRegistrationId", null));

        // with a valid registration the next launch goes straight on
        LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The second launcher starts the feed during setup, with no wait.
        assertEquals(MainFeedActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // The second launch adds no device record.
        assertEquals(devices + 1, server.items("device").size());
    }

    @Test
    public void aPushAboutAPrayerShowsANotificationThatOpensThePrayer() {
        signIn("tom@example.com", "tom123");
        // receive delivers the message and returns the notification posted with id 1.
        Notification notification = receive(push("church.prayer.comment", "1", "prayer", "601", "Sara commented on your prayer"));
        assertEquals("Sara commented on your prayer", shadowOf(notification).getContentText());

        // The notification's PendingIntent is read back as its saved intent, the one a tap would
        // start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PrayerDetailActivity.class.getName(), tap.getComponent().getClassName());
        // The push carries its ids as strings, but they arrive here as typed extras: a long
        // assignment id and an int church id.
        assertEquals(601L, tap.getLongExtra("extra_assignment_id", 0));
        assertEquals(1, tap.getIntExtra("church_id", 0));
        assertTrue(tap.getBooleanExtra("extra_from_notification", false));
        // Starting the screen from the tap intent loads prayer 601, which is checked through the
        // selected item.
        Robolectric.buildActivity(PrayerDetailActivity.class, tap).setup();
        waitFor(() -> BaseApplication.getSelectedItem() != null && BaseApplication.getSelectedItem().getId() == 601);
    }

    @Test
    public void pushMessagesOpenTheScreenOfTheirKindAndOtherChurchesAreDropped() {
        signIn("tom@example.com", "tom123");
        // Messages not about content carry an empty content type and assignment id -1.
        Intent friendship = push("none.request.friendship", "1", "", "-1", "Sara wants to be your friend");
        // Removing location_type checks that a friendship request is still shown without it.
        friendship.removeExtra("location_type");
        assertEquals(NotificationsActivity.class.getName(), tapOf(receive(friendship)).getComponent().getClassName());
        assertEquals(QuickNotesActivity.class.getName(), tapOf(receive(push("none.quicknote.sent", "1", "", "-1", "A note"))).getComponent().getClassName());
        assertEquals(SharedItemDetailActivity.class.getName(), tapOf(receive(push("church.serve.share", "1", "serve", "608", "Shared"))).getComponent().getClassName());

        NotificationManager manager = notifications();
        // Cleared, so the count below covers only the three messages that follow.
        manager.cancelAll();
        // A message for church 2, while the member's current church is 1, is dropped.
        handle(push("church.prayer.comment", "2", "prayer", "601", "Another church"));
        Intent noLocation = push("church.prayer.comment", "1", "prayer", "601", "No location");
        // A message without location_id is dropped as well.
        noLocation.removeExtra("location_id");
        handle(noLocation);
        // After sign-out, even a message for the right church shows nothing.
        BaseApplication.logout();
        handle(push("church.prayer.comment", "1", "prayer", "601", "Signed out"));
        // handle is used rather than receive, because receive would wait for a notification that
        // never comes; zero means all three were dropped.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void anExpiredTokenIsRefreshedBeforeTheFeedLoads() throws Exception {
        Oauth2Token token = signIn("tom@example.com", "tom123");
        // From here the token has expired both in the server's record and on the device.
        Map<String, Object> record = expire(token);

        // Launching makes the app refresh the token before the feed loads.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        follow(launcher, MainFeedActivity.class);
        // A stream with items shows that the feed loaded after the refresh.
        waitFor(() -> BaseApplication.getCurrentAccount().getStream() != null && BaseApplication.getCurrentAccount().getStream().getTotalItemCount() > 0);
        Authorization authorization = Authorization.getInstance(launcher);
        // The server record now holds a new access token, different from the one issued at
        // sign-in.
        assertNotEquals(token.getAccessToken(), record.get("access_token"));
        // The device stored the new token along with its new expiry.
        assertEquals(record.get("access_token"), authorization.getAccessToken());
        assertFalse(authorization.isTokenExpired());
    }

    @Test
    public void whenTheRefreshIsRefusedTheAppSignsOut() throws Exception {
        Oauth2Token token = signIn("tom@example.com", "tom123");
        // Setting the record's refresh token to "revoked" makes the server refuse the refresh.
        expire(token).put("refresh_token", "revoked");

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // nextName returns null while nothing has started, so the wait keeps polling; each intent
        // it reads is consumed.
        waitFor(() -> SignInActivity.class.getName().equals(nextName(launcher)));
        // The refusal leaves the device signed out.
        assertFalse(Authorization.getInstance(launcher).isAuthorized());
    }

    @Test
    public void pullingTheFeedWithoutAConnectionTellsTheUser() {
        signIn("tom@example.com", "tom123");
        // Built directly, without going through the launcher.
        MainFeedActivity feed = Robolectric.buildActivity(MainFeedActivity.class).setup().get();
        waitFor(() -> BaseApplication.getCurrentAccount().getStream() != null && BaseApplication.getCurrentAccount().getStream().getTotalItemCount() > 0);
        ConnectivityManager connectivity = (ConnectivityManager) feed.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        View list = feed.findViewById(R.id.stream_list);
        // A down at y 10 followed 100 ms later by an up at y 400 gives a pull-down gesture on the
        // list.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 400, 0));
        // The dialog appears asynchronously, so the test waits for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(feed.getString(R.string.no_network_connection_title), shadowOf(dialog).getTitle().toString());
        assertEquals(feed.getString(R.string.no_network_connection_message), shadowOf(dialog).getMessage().toString());
        // Closes the dialog through its negative button.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void signInShowsARandomBackgroundFromTheServer() {
        BaseApplication.logout();
        // first_run false skips the walkthrough, so the launcher goes straight to sign-in.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("first_run", false).commit();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher starts SignInActivity during setup, so no wait is needed.
        SignInActivity signIn = follow(launcher, SignInActivity.class);
        ImageView background = signIn.findViewById(R.id.sign_in_background);
        // the layout's own picture is 16 px wide, the server's 96 px
        waitFor(() -> background.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth() == 96);
    }

    @Test
    public void theChurchIsKeptOnTheDeviceAndStaleImageLocksAreCleared() {
        signIn("tom@example.com", "tom123");
        // The church, its campuses and its groups are saved in the background after sign-in, so
        // the test waits for all three.
        waitFor(() -> !Church.loadCurrent().getCampuses().isEmpty() && !Church.loadCurrent().getGroups().isEmpty());
        Church kept = Church.loadCurrent();
        assertEquals(1, kept.getId());
        assertEquals(11, kept.getCampuses().get(0).getId());
        assertTrue(kept.getGroups().stream().anyMatch(g -> g.getId() == 21));

        // an image download cut off by the app being killed leaves its lock; the next start clears it
        File lock = BaseApplication.getImageLoader().fileCache.getFile("dir_" + server.getBaseUrl() + "/files/logo-1");
        // The lock is a directory in the image loader's file cache, named "dir_" plus the image
        // URL; mkdir returns true only if it did not exist yet.
        assertTrue(lock.mkdir());
        // Calling onCreate again reruns the start-up cleanup, as a fresh start of the app would.
        RuntimeEnvironment.getApplication().onCreate();
        // The cleanup runs in the background, so the test waits for the directory to disappear.
        waitFor(() -> !lock.exists());
    }

    @Test
    public void aNoteKeptOnTheDeviceIsSentWhenItsTeachingOpens() {
        signIn("tom@example.com", "tom123");
        // Counted before the note is sent, so the new record is found at this index.
        int notes = server.items("note").size();
        LessonNote note = new LessonNote();
        note.setLessonId(512);
        note.setNote("Love is patient");
        // onDataChanged stores the note locally, as the next line checks.
        note.onDataChanged();
        assertNotNull(DAOFactory.createLessonNoteDAO().getLessonNote(512));

        // Opening teaching 610 with content id 512 sends the kept note for lesson 512.
        follow(openLink("mivaro://content/church/1/lesson/610?content_id=512"), LessonDetailActivity.class);
        waitFor(() -> server.items("note").size() > notes);
        // The record at the old count is the note that was just sent.
        assertEquals("Love is patient", server.items("note").get(notes).get("note"));
        assertEquals(512L, ((Number) server.items("note").get(notes).get("lesson_id")).longValue());
        // Once the send succeeds, the local copy is removed.
        waitFor(() -> DAOFactory.createLessonNoteDAO().getLessonNote(512) == null);
    }

    /** Keeps the token as SignInActivity does, then lets an hour pass: it has expired at the server and on the device. */
    private static Map<String, Object> expire(Oauth2Token token) throws Exception {
        // first the tasks that signing in started finish (they run one after another)
        AtomicBoolean idle = new AtomicBoolean();
        // The serial executor runs its tasks one at a time and in order, so this marker runs only
        // after every task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> idle.set(true));
        waitFor(idle::get);
        Authorization authorization = Authorization.getInstance(RuntimeEnvironment.getApplication());
        // Stored again once those tasks are done, so the changes below start from the signed-in
        // token.
        authorization.setToken(token);
        // Finds the server's record for this access token; get throws if none matches.
        Map<String, Object> record = server.items("token").stream().filter(t -> token.getAccessToken().equals(t.get("access_token"))).findFirst().get();
        // The expiry is in epoch seconds, set one second in the past.
        record.put("expires", System.currentTimeMillis() / 1000 - 1);
        // A token with the same access token and expires_in of -1 marks it as expired on the
        // device too.
        authorization.saveAccessToken(new ObjectMapper().readValue(
                "{\"access_token\":\"" + token.getAccessToken() + "\",\"expires_in\":-1}", Oauth2Token.class));
        // The live record is returned, so callers can change it further or read the refreshed
        // token from it.
        return record;
    }

    private static String nextName(Activity from) {
        // Consumes the intent it reads; returns null when nothing was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Every link enters the app through DashboardWebActivity, which is set up through resume.
     */
    private static Activity openLink(String link) {
        return Robolectric.buildActivity(DashboardWebActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    /**
     * Like follow, but returns the intent without launching its activity.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Builds a message in the form the push service delivers, with every value as a string.
     */
    private static Intent push(String key, String churchId, String contentType, String assignmentId, String alert) {
        Application app = RuntimeEnvironment.getApplication();
        // The receive action and the package category are what the app's receiver matches.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        push.putExtra("alert", alert);
        push.putExtra("key", key);
        push.putExtra("church_id", churchId);
        push.putExtra("content_type", contentType);
        push.putExtra("assignment_id", assignmentId);
        // The location defaults to church 1; tests remove these extras to check how a missing one
        // is handled.
        push.putExtra("location_type", "church");
        push.putExtra("location_id", "1");
        return push;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers the message as GCM does (to the receiver, which starts the service) and waits for the service to finish. */
    private static void handle(Intent push) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(push);
        // Idling runs the receiver, which starts the service.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Robolectric records the service start instead of running it, so the test builds and
        // starts the service itself.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        GcmIntentService gcm = Robolectric.buildService(GcmIntentService.class, service).create().get();
        // startId 1, for a single start.
        gcm.onStartCommand(service, 0, 1);
        // The service holds a wake lock while it works, so a released lock marks the end of its
        // work.
        waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private static Notification receive(Intent push) {
        // Cleared first, so any notification with id 1 afterwards belongs to this message.
        notifications().cancelAll();
        handle(push);
        // The app posts these notifications under id 1, the only id read here.
        waitFor(() -> shadowOf(notifications()).getNotification(1) != null);
        return shadowOf(notifications()).getNotification(1);
    }

    private static Intent tapOf(Notification notification) {
        // Returns the intent saved in the PendingIntent, the one a tap would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }
}
