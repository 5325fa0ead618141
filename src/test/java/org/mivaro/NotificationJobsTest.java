/*
 * Robolectric tests drive the notification list, friend requests, own-profile badges and
 * quick-note screens through their views, then check both the rendered text and the records held
 * by `server`. Each test signs in, opens a screen through the step helpers in the order a user
 * would, and waits on asynchronous loads before asserting. The reading helpers flatten views into
 * bracketed strings such as "[Grace Miller][...]". They also query server records by numeric
 * field, so screen content and stored data are compared in the same terms. Several tests change
 * server records (read flags, request responses, new notes), and `server` is shared static state.
 */
package org.mivaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivaro.activity.MainFeedActivity;
import org.mivaro.activity.NotificationsActivity;
import org.mivaro.activity.PrayerDetailActivity;
import org.mivaro.activity.ProfileActivity;
import org.mivaro.activity.QuickNotesActivity;
import org.mivaro.content.Notification;
import org.mivaro.content.Oauth2Token;
import org.mivaro.task.Oauth2TokenTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.widget.NotificationFeedView;
import org.mivaro.widget.NotificationNotesView;
import org.mivaro.widget.NotificationRequestsView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.table.pillarbiblefellowship.R;

/**
 * Notifications with friend requests, the unread badges on one's own profile, and quick
 * notes (inbox, thread, reply, new note).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest extends AppTest {

    /** The drawer opens the list, friend requests head it; a tapped row is marked read and opens its prayer. */
    @Test
    public void notificationListHeadedByFriendRequestsOpensATappedNotification() {
        NotificationsActivity screen = openNotifications(openFeed("tom@example.com", "tom123"));
        ListView list = screen.findViewById(R.id.notifications_list);
        // The friend-request block is a single list header, so data rows start at index 1 and
        // every list position below is offset by getHeaderViewsCount.
        assertEquals(1, list.getHeaderViewsCount());
        // Adapter position 0 is that header; text flattens it so one check covers the title, the
        // requester's name and the message.
        String header = text(list.getAdapter().getView(0, null, list));
        assertTrue(header, header.contains("Friend requests") && header.contains("Sara Lee") && header.contains("Hi Tom, good to meet you on Sunday!"));

        // rows skips the header, so its index is shifted back by the header count; e.g. the third
        // data row gets list position 1 + 2 = 3.
        int position = list.getHeaderViewsCount() + rows(list).indexOf(find(rows(list), "Grace Miller prayed for your prayer"));
        // The item is fetched before the click so its read flag can be watched on the same object
        // the adapter holds.
        Notification tapped = (Notification) list.getItemAtPosition(position);
        list.performItemClick(null, position, 0);
        // Marking read and starting the detail screen both follow the click asynchronously; peek
        // leaves the started intent queued for follow.
        waitFor(() -> tapped.isRead() && shadowOf(screen).peekNextStartedActivity() != null);
        // The server keeps read as a number, hence the Number cast; record throws if notification
        // 742 is absent.
        assertEquals(1L, ((Number) record("notification", 742).get("read")).longValue());

        PrayerDetailActivity detail = follow(screen, PrayerDetailActivity.class);
        // A default of 0 would show the assignment extra was never put on the intent.
        assertEquals(601L, detail.getIntent().getLongExtra("extra_assignment_id", 0));
        waitFor(() -> text(detail.getWindow().getDecorView()).contains("Please pray for my mother"));
    }

    /** Confirm one request, say not now to another (it leaves the list), then view the new friend's profile. */
    @Test
    public void answeringFriendRequests() {
        NotificationsActivity screen = openNotifications(openFeed("sara@example.com", "sara123"));
        ViewGroup requests = screen.findViewById(R.id.friend_requests_list);
        // Sara has two pending requests; the later count of 1 depends on this.
        assertEquals(2, requests.getChildCount());
        // Rows are looked up by name because their order is not asserted and Penny's row is
        // removed later.
        View fred = requestRow(requests, "Fred Frost");
        View penny = requestRow(requests, "Penny Waite");

        fred.findViewById(R.id.button_approve).performClick();
        // The View profile button shows only after the confirm call returns, so its visibility
        // marks the end of that round trip.
        waitFor(() -> fred.findViewById(R.id.button_view_profile).getVisibility() == View.VISIBLE);
        // text includes only visible views, so this exact string proves the approve and not-now
        // buttons are hidden after confirming.
        assertEquals("[Fred Frost][We met at the food drive.][View profile]", text(fred));
        assertEquals("confirm", record("request", 752).get("response"));
        // Confirming must write the friendship in both directions, 103 to 104 and 104 to 103.
        assertTrue(areFriends(103, 104) && areFriends(104, 103));

        penny.findViewById(R.id.button_not_now).performClick();
        waitFor(() -> penny.findViewById(R.id.request_denied).getVisibility() == View.VISIBLE);
        // Not now is stored as "ignore" and, unlike confirm, adds no friend record.
        assertEquals("ignore", record("request", 753).get("response"));
        assertFalse(areFriends(103, 105));
        // The denied row is removed after a delay; advancing the main looper two seconds runs that
        // removal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, requests.getChildCount());
        assertTrue(text(requests).contains("Fred Frost"));

        // With Penny's row gone, Fred's is the only child, so index 0 is his.
        requests.getChildAt(0).findViewById(R.id.button_view_profile).performClick();
        ProfileActivity profile = follow(screen, ProfileActivity.class);
        // The profile takes the member id as an int extra, unlike the long assignment extra on the
        // detail screen.
        assertEquals(104, profile.getIntent().getIntExtra("memberId", 0));
        waitFor(() -> "Fred Frost".contentEquals(((TextView) profile.findViewById(R.id.name)).getText()));
    }

    /** The own profile shows the unread notifications, unread quick notes and friend requests, each opening its screen. */
    @Test
    public void ownProfileShowsUnreadBadges() {
        MainFeedActivity feed = openFeed("tom@example.com", "tom123");
        feed.findViewById(R.id.profile_wrapper).performClick();
        ProfileActivity profile = follow(feed, ProfileActivity.class);
        NotificationFeedView notifications = profile.findViewById(R.id.notification_feed);
        NotificationNotesView notes = profile.findViewById(R.id.notification_notes);
        NotificationRequestsView requests = profile.findViewById(R.id.notification_friends);
        // Each badge view runs its own AsyncTask; all three must finish and the name must load
        // before the badges hold their final counts.
        waitFor(() -> done(notifications.notificationsTask) && done(notes.quickNotesTask) && done(requests.requestsTask)
                && "Tom Baker".contentEquals(((TextView) profile.findViewById(R.id.name)).getText()));

        // Expected counts are derived from member 102's records rather than hard-coded, so they
        // follow any change to the seeded data.
        long unreadNotifications = server.items("notification").stream()
                .filter(n -> is(n, "church_member_id", 102) && is(n, "read", 0)).count();
        // recipient_read is compared as the string "1", so any other value, including a missing
        // one, counts as unread.
        long unreadNotes = server.items("quicknote").stream()
                .filter(q -> is(q, "recipient_id", 102) && !"1".equals(q.get("recipient_read"))).count();
        // A request is pending while its response is the empty string; confirmed or ignored ones
        // drop out.
        long pendingRequests = server.items("request").stream()
                .filter(q -> is(q, "recipient_id", 102) && "".equals(q.get("response"))).count();
        assertEquals(unreadNotifications, badge(notifications));
        assertEquals(unreadNotes, badge(notes));
        assertEquals(pendingRequests, badge(requests));
        // Without this, three zero counts would match three hidden badges and prove nothing.
        assertTrue(unreadNotifications + unreadNotes + pendingRequests > 0);

        notifications.performClick();
        // getNextStartedActivity removes the intent it returns, so each later click's intent is
        // read fresh.
        assertEquals(NotificationsActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        requests.performClick();
        assertEquals(NotificationsActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        notes.performClick();
        QuickNotesActivity inbox = follow(profile, QuickNotesActivity.class);
        // The inbox has finished loading once its progress wrapper is gone.
        waitFor(() -> inbox.findViewById(R.id.progress_wrapper).getVisibility() == View.GONE);
    }

    /**
     * The inbox lists the thread with Grace; opening it marks it read and shows it, a
     * note Grace sends meanwhile appears at the next refresh, and a reply reaches her.
     */
    @Test
    public void quickNoteInboxThreadRefreshAndReply() throws Exception {
        QuickNotesActivity screen = openQuickNotes("tom@example.com", "tom123");
        ListView inbox = screen.findViewById(R.id.inbox_list_view);
        List<String> threads = rows(inbox);
        // The index in rows equals the list position only because the inbox has no header views.
        inbox.performItemClick(null, threads.indexOf(find(threads, "[Grace Miller]")), 0);
        // Idling runs the posted switch from the inbox to the thread view.
        shadowOf(Looper.getMainLooper()).idle();
        ListView thread = screen.findViewById(R.id.reply_list_view);
        waitFor(() -> rows(thread).size() >= 3);
        assertTrue(rows(thread).toString(), rows(thread).toString().contains("Tom, could you help with the lunch set-up on Sunday?")
                && rows(thread).toString().contains("Sure, I'll be there at 10."));
        // Opening the thread marks Grace's notes to Tom read on the server; the wait covers that
        // round trip.
        waitFor(() -> server.items("quicknote").stream().noneMatch(q -> is(q, "sender_id", 101) && is(q, "recipient_id", 102)
                && !"1".equals(q.get("recipient_read"))));

        // Grace, member 101, sends Tom, member 102, a note through the API outside Tom's app.
        post("grace@example.com", "grace123", "/church/1/member/101/quicknote", "message", "The coffee pot is in the hall closet.", "members[0]", "102");
        BaseApplication.invalidateCache("quicknote"); // the 60 s response cache runs on the wall clock, which idleFor does not move
        // Advancing the looper 61 seconds lets the screen's next refresh fire, and with the cache
        // cleared it fetches Grace's new note.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor(() -> rows(thread).toString().contains("The coffee pot is in the hall closet."));

        ((EditText) screen.findViewById(R.id.edit_text)).setText("Found it, thanks!");
        screen.findViewById(R.id.send_button).performClick();
        waitFor(() -> server.items("quicknote").stream().anyMatch(q -> "Found it, thanks!".equals(q.get("message"))));
        // The wait above ensures a match exists, so get does not throw here.
        Map<String, Object> reply = server.items("quicknote").stream().filter(q -> "Found it, thanks!".equals(q.get("message"))).findFirst().get();
        // A reply inside Grace's thread must go from Tom to her alone.
        assertTrue(reply.toString(), is(reply, "sender_id", 102) && is(reply, "recipient_id", 101));
        // The reply must be appended as the last row and labelled with Tom's name.
        waitFor(() -> rows(thread).get(rows(thread).size() - 1).contains("[Tom Baker]") && rows(thread).get(rows(thread).size() - 1).contains("Found it, thanks!"));
        // A successful send clears the input box.
        assertEquals("", ((EditText) screen.findViewById(R.id.edit_text)).getText().toString());
    }

    /** The inbox's add item opens the new-note screen; two members are found and chosen, and each gets the note. */
    @Test
    public void newQuickNoteToChosenMembers() {
        QuickNotesActivity screen = openQuickNotes("tom@example.com", "tom123");
        openNewNote(screen);
        // Sara is chosen by her checkbox and Grace by a row tap, so both selection paths are
        // exercised.
        choose(screen, "Sara", "Sara Lee", true);
        choose(screen, "Grace", "Grace Miller", false);
        assertEquals("To: Sara Lee, Grace Miller", ((TextView) screen.findViewById(R.id.recipient_to)).getText().toString());
        ((EditText) screen.findViewById(R.id.message)).setText("Choir practice moves to 7 pm.");
        screen.findViewById(R.id.send_button).performClick();
        waitFor(() -> "Your quick note was sent.".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idle();
        // After sending, the inbox list is back in the hierarchy and the search field is no longer
        // found in it.
        assertTrue(screen.findViewById(R.id.inbox_list_view) != null && screen.findViewById(R.id.search_query) == null);

        List<Long> recipients = new ArrayList<Long>();
        for (Map<String, Object> q : server.items("quicknote")) {
            if ("Choir practice moves to 7 pm.".equals(q.get("message")) && is(q, "sender_id", 102)) recipients.add(((Number) q.get("recipient_id")).longValue());
        }
        // One record is stored per recipient, in the order chosen: Sara (103) first, then Grace
        // (101).
        assertEquals(java.util.Arrays.asList(103L, 101L), recipients);
    }

    /** An empty note, a note to nobody and an empty reply are refused with a toast and send nothing. */
    @Test
    public void incompleteQuickNotesAreRefused() {
        QuickNotesActivity screen = openQuickNotes("tom@example.com", "tom123");
        int before = server.items("quicknote").size();
        ListView inbox = screen.findViewById(R.id.inbox_list_view);
        // Position 0 is the first thread, since the inbox has no header rows.
        inbox.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView thread = screen.findViewById(R.id.reply_list_view);
        waitFor(() -> thread.getVisibility() == View.VISIBLE && thread.getAdapter().getCount() > 0);
        ((EditText) screen.findViewById(R.id.edit_text)).setText("   ");
        screen.findViewById(R.id.send_button).performClick();
        assertEquals("Type a message", ShadowToast.getTextOfLatestToast());
        // Going back returns to the inbox, where the menu item for new notes is offered.
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        openNewNote(screen);
        // With neither message nor recipient, the message check is the one reported, so it runs
        // first.
        screen.findViewById(R.id.send_button).performClick();
        assertEquals("Type a message", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.message)).setText("Hello?");
        screen.findViewById(R.id.send_button).performClick();
        // Once text is present, the missing recipient is the refusal reason.
        assertEquals("Select at least one member.", ShadowToast.getTextOfLatestToast());
        // None of the three refusals created a record on the server.
        assertEquals(before, server.items("quicknote").size());
    }

    /** The list loads 25 notifications a page, the next page when scrolled to the end, with a date band where the day changes. */
    @Test
    public void notificationsPageOnScrollWithDateBands() {
        NotificationsActivity screen = openNotifications(openFeed("sara@example.com", "sara123"));
        ListView list = screen.findViewById(R.id.notifications_list);
        // is returns false for a missing or non-numeric assignment_id, so those records count as
        // well; only a numeric 0 is left out.
        long held = server.items("notification").stream().filter(n -> is(n, "church_member_id", 103) && !is(n, "assignment_id", 0)).count();
        // More than one page of 25 means at least one more page must load.
        assertTrue(held > 25);
        assertTrue(rows(list).size() <= 25);

        // Selecting the last row stands for scrolling to the end, which triggers the next page.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> rows(list).size() == held);
        List<String> rows = rows(list);
        // The adapter count includes the header, so this is the final data row, which must be
        // notification 826.
        assertEquals(826, ((Notification) list.getItemAtPosition(list.getAdapter().getCount() - 1)).getId());
        // A band shows in row i exactly when its date differs from row i-1's, and row 0 always has
        // one; e.g. dates Mon, Mon, Tue give bands at rows 0 and 2.
        for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount(); i++) {
            Notification n = (Notification) list.getItemAtPosition(list.getHeaderViewsCount() + i);
            boolean newDay = i == 0 || !n.getCreatedDateString().equals(
                    ((Notification) list.getItemAtPosition(list.getHeaderViewsCount() + i - 1)).getCreatedDateString());
            assertEquals("row " + i + " " + rows.get(i), newDay, rows.get(i).contains("[" + n.getCreatedDateString() + "]"));
        }
    }

    // ---------------------------------------------------------------- steps

    /** The drawer's Notifications item, and the list once friend requests and page 1 are in. */
    private static NotificationsActivity openNotifications(MainFeedActivity feed) {
        feed.findViewById(R.id.notifications_wrapper).performClick();
        // follow yields the NotificationsActivity started from the feed's drawer item.
        NotificationsActivity screen = follow(feed, NotificationsActivity.class);
        // Both conditions are needed: the list becomes visible only once the progress wrapper is
        // hidden.
        waitFor(() -> screen.findViewById(R.id.progress_wrapper).getVisibility() == View.GONE
                && screen.findViewById(R.id.notifications_list).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** QuickNotesActivity as the profile's notes badge opens it, once the inbox is in. */
    private static QuickNotesActivity openQuickNotes(String email, String password) {
        // Sign-in comes first because the inbox is loaded as soon as the activity is set up, with
        // no further action.
        signIn(email, password);
        QuickNotesActivity screen = Robolectric.buildActivity(QuickNotesActivity.class).setup().get();
        ListView inbox = screen.findViewById(R.id.inbox_list_view);
        // Returns only once at least one thread row exists, so callers can click position 0.
        waitFor(() -> inbox.getVisibility() == View.VISIBLE && inbox.getAdapter().getCount() > 0);
        return screen;
    }

    /**
     * Fills a RoboMenu through onCreatePanelMenu, selects the item titled "Write a quick note" and
     * idles so the new-note screen is in place; with no such item nothing is selected and later
     * view lookups fail.
     */
    private static void openNewNote(QuickNotesActivity screen) {
        Menu menu = new RoboMenu(screen);
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        for (int i = 0; i < menu.size(); i++) {
            // Titles are CharSequences, so contentEquals compares them without converting to
            // String.
            if ("Write a quick note".contentEquals(menu.getItem(i).getTitle())) {
                screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Searches the members and checks the one named, by its box or by tapping its row. */
    private static void choose(Activity screen, String query, String name, boolean byBox) {
        ((EditText) screen.findViewById(R.id.search_query)).setText(query);
        ListView members = screen.findViewById(R.id.recipient_list);
        waitFor(() -> rows(members).toString().contains("[" + name + "]"));
        // The row is bound fresh through getView at the matching position, so the click reaches a
        // view bound for that member.
        View row = members.getAdapter().getView(rows(members).indexOf(find(rows(members), "[" + name + "]")), null, members);
        (byBox ? row.findViewById(R.id.check_box) : row).performClick();
    }

    /**
     * Returns the first friend-request child whose flattened text contains the name, and fails the
     * test listing the group's text otherwise.
     */
    private static View requestRow(ViewGroup requests, String name) {
        for (int i = 0; i < requests.getChildCount(); i++) {
            if (text(requests.getChildAt(i)).contains(name)) return requests.getChildAt(i);
        }
        throw new AssertionError(name + " not in " + text(requests));
    }

    /** Posts a form to the stand-in server as another member, as that member's own app would. */
    private static void post(String email, String password, String path, String... form) throws Exception {
        // The first element of the array returned by run is cast to the token, giving the sending
        // member their own access token.
        Oauth2Token token = (Oauth2Token) run(new Oauth2TokenTask(RuntimeEnvironment.getApplication().getResources(), email, password, null))[0];
        StringBuilder body = new StringBuilder();
        // form alternates names and values, so an odd length throws on form[i + 1]; e.g.
        // "message", "Hi", "members[0]", "102" gives message=Hi&members%5B0%5D=102.
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8")).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/api/v2" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token.getAccessToken());
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Closing the stream finishes the body before getResponseCode sends the request and reads
        // the status.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // Any status other than 202 Accepted fails the test.
        assertEquals(202, c.getResponseCode());
    }

    // ---------------------------------------------------------------- reading

    /** The visible texts of each list row below the headers, e.g. "[Grace Miller][...]". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        // The adapter count includes header views, so starting at the header count yields the data
        // rows only.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /**
     * Walks the view depth-first: each visible TextView adds its text in brackets, and ViewGroups
     * recurse. A hidden subtree adds nothing, and buttons, being TextViews, show up too, as "[View
     * profile]" above does.
     */
    private static String text(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /**
     * Returns the first row containing part, or fails the test listing every row.
     */
    private static String find(List<String> rows, String part) {
        for (String row : rows) if (row.contains(part)) return row;
        throw new AssertionError(part + " not in " + rows);
    }

    /**
     * A hidden badge counts as zero; visible text that is not a number makes parseLong throw.
     */
    private static long badge(View view) {
        TextView badge = view.findViewById(R.id.notification_badge);
        return badge.getVisibility() == View.VISIBLE ? Long.parseLong(badge.getText().toString()) : 0;
    }

    /**
     * A null task has not been started, so it is not done.
     */
    private static boolean done(AsyncTask<?, ?, ?> task) {
        return task != null && task.getStatus() == AsyncTask.Status.FINISHED;
    }

    /**
     * Takes the first record of that kind with the id, and throws NoSuchElementException if there
     * is none.
     */
    private static Map<String, Object> record(String kind, long id) {
        return server.items(kind).stream().filter(r -> is(r, "id", id)).findFirst().get();
    }

    /**
     * A field that is missing or not a Number never matches, which is why string fields such as
     * recipient_read are compared separately.
     */
    private static boolean is(Map<String, Object> record, String field, long value) {
        return record.get(field) instanceof Number && ((Number) record.get(field)).longValue() == value;
    }

    /**
     * Friend records are directed, one per direction, so a mutual friendship needs two checks.
     */
    private static boolean areFriends(long member, long friend) {
        return server.items("friend").stream().anyMatch(f -> is(f, "member_id", member) && is(f, "friend_id", friend));
    }
}
