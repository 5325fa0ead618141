/*
 * Robolectric tests that drive the church feed through its screens, from the main feed and its
 * cards to the options menu, dialogs, navigation drawer and visitor screen. Each test opens a feed
 * for a signed-in member, acts on views by clicking or sending touch events, and checks the views,
 * the started intents and the records the in-process server holds. The private helpers at the end
 * find the list, a card by title prefix and its shared action button, open menu items and dialogs,
 * and read the next started activity. Work posted to the main looper runs only when a helper idles
 * it, so actions are followed by idle or waitFor before anything is asserted. Tests that change a
 * server record put the old value back in a finally block, so a failed assertion does not leave
 * the change behind.
 */
package org.mivaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivaro.activity.AddEditPrayerActivity;
import org.mivaro.activity.AddEditServeActivity;
import org.mivaro.activity.AddEditSharedItemActivity;
import org.mivaro.activity.AddEditTopicActivity;
import org.mivaro.activity.BaseFeedActivity;
import org.mivaro.activity.GroupsDirectoryActivity;
import org.mivaro.activity.JustVisitingActivity;
import org.mivaro.activity.LessonDetailActivity;
import org.mivaro.activity.LessonSearchActivity;
import org.mivaro.activity.LessonSeriesActivity;
import org.mivaro.activity.MainFeedActivity;
import org.mivaro.activity.MyNotesActivity;
import org.mivaro.activity.MyPostsActivity;
import org.mivaro.activity.NotificationsActivity;
import org.mivaro.activity.PeopleDirectoryActivity;
import org.mivaro.activity.ProfileActivity;
import org.mivaro.activity.SignInActivity;
import org.mivaro.activity.StreamingLessonActivity;
import org.mivaro.activity.WebActivity;
import org.mivaro.auth.Authorization;
import org.mivaro.content.Assignment;
import org.mivaro.content.Church;
import org.mivaro.content.LessonAssignment;
import org.mivaro.content.LocationStream;
import org.mivaro.content.Serve;
import org.mivaro.content.ServeAssignment;
import org.mivaro.content.ShareLocation;
import org.mivaro.content.SharedItemAssignment;
import org.mivaro.content.StreamItem;
import org.mivaro.persistence.DAOFactory;
import org.mivaro.task.AddEditServeTask;
import org.mivaro.task.DeleteContentTask;
import org.mivaro.utils.BaseApplication;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.table.pillarbiblefellowship.R;

/** The church feed, its cards, its menu and the drawers, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest extends AppTest {

    @Test
    public void theFeedShowsEachKindOfCardAndReloadsOnAPull() {
        // Titles come from the adapter in feed order, so the check covers every loaded item,
        // including rows off screen. The first five are fixed and the whole stream has ten.
        MainFeedActivity feed = openFeed("tom@example.com", "tom123");
        assertEquals(Arrays.asList("Please pray for my mother, who is in hospital after surgery.", "Set up for the Sunday lunch",
                "Cordless drill to borrow", "Bookshelf to give away", "Summer retreat ideas"), titles(feed).subList(0, 5));
        assertEquals(10, titles(feed).size());
        // Each card reuses one detail button id, and its label tells the kinds apart: a prayer, a
        // need, a shared item the member posted (it can be claimed), and someone else's shared
        // item (it takes a note).
        assertEquals("Pray now", button(card(feed, "Please pray")).getText().toString());
        assertEquals("View details", button(card(feed, "Set up")).getText().toString());
        assertEquals("Mark as claimed", button(card(feed, "Cordless")).getText().toString());
        assertEquals("Send note", button(card(feed, "Bookshelf")).getText().toString());
        assertEquals(View.VISIBLE, card(feed, "Freedom").findViewById(R.id.lesson_watch).getVisibility());


        // Another device marks the drill claimed; a pull down at the top of the list shows it.
        Map<String, Object> drill = record("serve", 402);
        drill.put("it_is_finished", 1);
        try {
            // The pull makes the refresh indicator visible at once and hides it when the reload
            // ends, so waiting for GONE means the new data is bound.
            pull(feed);
            assertEquals(View.VISIBLE, feed.findViewById(R.id.refresh_indicator).getVisibility());
            waitFor(() -> feed.findViewById(R.id.refresh_indicator).getVisibility() == View.GONE);
            // A finished shared item flips its button label and strikes through its title.
            assertEquals("Mark as available", button(card(feed, "Cordless")).getText().toString());
            assertTrue(struck(card(feed, "Cordless")));
        } finally {
            // Restored even if an assertion fails, so record 402 keeps its original state.
            drill.put("it_is_finished", 0);
        }
    }

    @Test
    public void theCardLayoutChangesAndIsKept() {
        MainFeedActivity feed = openFeed("tom@example.com", "tom123");
        ListView list = list(feed);
        // Card height is a share of the list height set by the layout preference. Medium gives
        // half, condensed a quarter and expanded the whole height, all with integer division. For
        // an 802 px list that is 401, 200 and 802.
        int medium = card(feed, "Please pray").getHeight();
        assertEquals(list.getHeight() / 2, medium);

        // The choice takes effect only when apply is pressed. openDialog looks up the fragment
        // tagged "DialogFragment".
        DialogFragment dialog = openDialog(feed, R.id.action_change_view);
        dialog.getView().findViewById(R.id.condensed_selection).performClick();
        dialog.getView().findViewById(R.id.apply_button).performClick();
        // Rows are measured again only after the looper runs, so heights read before idle would
        // still be the old ones.
        idle();
        // The stored value is upper-cased before the comparison, so the check does not depend on
        // its case.
        assertEquals("CONDENSED", PreferenceManager.getDefaultSharedPreferences(feed).getString("view_type_pref", null).toUpperCase());
        assertEquals(list.getHeight() / 4, card(feed, "Please pray").getHeight());

        dialog = openDialog(feed, R.id.action_change_view);
        dialog.getView().findViewById(R.id.expanded_selection).performClick();
        dialog.getView().findViewById(R.id.apply_button).performClick();
        idle();
        assertEquals(list.getHeight(), card(feed, "Please pray").getHeight());

        assertEquals("EXPANDED", PreferenceManager.getDefaultSharedPreferences(feed).getString("view_type_pref", null).toUpperCase());
    }

    @Test
    public void anotherChurchAccountIsChosenFromTheMenu() {
        MainFeedActivity feed = openFeed("tom@example.com", "tom123");
        // Set to a non-zero value so the test can see that switching accounts resets it to 0.
        BaseFeedActivity.notificationCount = 3;
        menu(feed, R.id.action_change_account);
        // The accounts dialog appears through a fragment transaction, so the test waits for its
        // tag rather than reading it at once.
        waitFor(() -> feed.getFragmentManager().findFragmentByTag("AccountsDialog") != null);
        DialogFragment dialog = (DialogFragment) feed.getFragmentManager().findFragmentByTag("AccountsDialog");
        // The dialog's view tree is searched depth-first for its first ListView.
        ListView accounts = (ListView) find(dialog.getView(), ListView.class);
        assertEquals(1, accounts.getAdapter().getCount());
        // With only one account, picking it reopens the feed with CLEAR_TOP, makes account 1
        // current and clears the notification count.
        accounts.performItemClick(accounts.getChildAt(0), 0, 0);
        Intent next = shadowOf(feed).getNextStartedActivity();
        assertEquals(MainFeedActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(1, BaseApplication.getCurrentAccount().getId());
        assertEquals(0, BaseFeedActivity.notificationCount);
    }

    @Test
    public void prayNowFromAPrayerCard() {
        MainFeedActivity feed = openFeed("tom@example.com", "tom123");
        View praise = card(feed, "Praise God");
        // The count taken before the tap lets the test find the new prayed record at index before,
        // whatever records earlier runs left.
        int before = server.items("prayed").size();
        button(praise).performClick();
        // The button is disabled straight after the tap, which stops a second tap before the
        // server answers.
        assertFalse(button(praise).isEnabled());
        waitFor(() -> "Praised".contentEquals(button(praise).getText()));
        assertEquals(before + 1, server.items("prayed").size());
        Map<String, Object> prayed = server.items("prayed").get(before);
        // The record links prayer assignment 602 to member 102, the member whose profile the
        // drawer opens.
        assertEquals(602L, ((Number) prayed.get("prayer_assignment_id")).longValue());
        assertEquals(102L, ((Number) prayed.get("member_id")).longValue());
        // The card's count text starts with the new total, 1.
        assertTrue(((TextView) praise.findViewById(R.id.row_main_feed_action_count)).getText().toString().startsWith("1 "));
    }

    @Test
    public void theAuthorMarksASharedItemClaimedAndANeedDone() {
        MainFeedActivity feed = openFeed("tom@example.com", "tom123");
        View drill = card(feed, "Cordless");
        // The member posted the drill, so the button toggles claimed and available. Each toggle
        // shows a toast and writes it_is_finished to the server record.
        button(drill).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(feed.getString(R.string.shared_item_marked_claimed), ShadowToast.getTextOfLatestToast());
        assertEquals(1L, ((Number) record("serve", 402).get("it_is_finished")).longValue());
        assertTrue(struck(drill));
        assertEquals("Mark as available", button(drill).getText().toString());
        // Without this reset the next wait would pass at once on the old toast.
        ShadowToast.reset();
        button(drill).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(feed.getString(R.string.shared_item_marked_available), ShadowToast.getTextOfLatestToast());
        assertEquals(0L, ((Number) record("serve", 402).get("it_is_finished")).longValue());
        assertFalse(struck(drill));

        // A second member opens the feed. The same need card that showed "View details" to the
        // first member offers "Mark as done" here, so the label depends on who is signed in.
        MainFeedActivity graces = openFeed("grace@example.com", "grace123");
        View need = card(graces, "Set up");
        assertEquals("Mark as done", button(need).getText().toString());
        ShadowToast.reset();
        button(need).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(graces.getString(R.string.serve_marked_done), ShadowToast.getTextOfLatestToast());
        assertEquals(1L, ((Number) record("serve", 401).get("it_is_finished")).longValue());
        assertTrue(struck(need));
        assertEquals("Mark as open", button(need).getText().toString());
        ShadowToast.reset();
        button(need).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(graces.getString(R.string.serve_marked_open), ShadowToast.getTextOfLatestToast());
        // The second toggle puts record 401 back to 0, as it was found.
        assertEquals(0L, ((Number) record("serve", 401).get("it_is_finished")).longValue());
    }

    @Test
    public void aTeachingCardOpensItsVideoAudioSeriesAndDetails() {
        MainFeedActivity feed = openFeed("tom@example.com", "tom123");
        View lesson = card(feed, "The Fruit");
        // Each getBooleanExtra default below is the opposite of the expected value, so a missing
        // extra fails the assertion.
        lesson.findViewById(R.id.lesson_watch).performClick();
        Intent watch = started(feed, StreamingLessonActivity.class);
        assertFalse(watch.getBooleanExtra("extra_is_audio_only", true));
        // A default of 0 fails the check when an id extra is missing. The lesson assignment is 610
        // and its lesson 512.
        assertEquals(610, watch.getLongExtra("extra_lesson_assignment_id", 0));
        assertEquals(512, watch.getLongExtra("extra_lesson_id", 0));
        lesson.findViewById(R.id.lesson_listen).performClick();
        assertTrue(started(feed, StreamingLessonActivity.class).getBooleanExtra("extra_is_audio_only", false));
        lesson.findViewById(R.id.lesson_series_info).performClick();
        Intent series = started(feed, LessonSeriesActivity.class);
        assertEquals(501, series.getLongExtra("lesson_series_id", 0));
        assertEquals("Walking in the Spirit", series.getStringExtra("lesson_series_title"));
        // A tap on the card's text opens the lesson details for the same assignment, 610.
        lesson.findViewById(R.id.row_main_feed_content_text).performClick();
        assertEquals(610, started(feed, LessonDetailActivity.class).getLongExtra("extra_assignment_id", 0));
    }

    @Test
    public void theAddButtonOpensEachForm() {
        MainFeedActivity feed = openFeed("tom@example.com", "tom123");
        assertTrue(feed.findViewById(R.id.add_content_button).isShown());
        List<Class<?>> forms = Arrays.asList(AddEditPrayerActivity.class, AddEditTopicActivity.class,
                AddEditServeActivity.class, AddEditSharedItemActivity.class);
        // The chooser is opened again on every pass, and row i must start forms[i]. started takes
        // the intent from the queue, so each pass sees only its own start.
        for (int i = 0; i < forms.size(); i++) {
            feed.findViewById(R.id.add_content_button).performClick();
            AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(4, chooser.getListView().getCount());
            shadowOf(chooser).clickOnItem(i);
            started(feed, forms.get(i));
        }
    }

    @Test
    public void backLeavesTheAppAndSignOutForgetsTheMember() {
        MainFeedActivity feed = openFeed("tom@example.com", "tom123");
        // Back does not sign out. It starts sign-in with extra_exit, finishes the feed and leaves
        // the member authorized.
        feed.onBackPressed();
        Intent exit = started(feed, SignInActivity.class);
        assertTrue(exit.getBooleanExtra("extra_exit", false));
        assertTrue(feed.isFinishing());
        assertTrue(Authorization.getInstance(feed).isAuthorized());

        MainFeedActivity again = openFeed("tom@example.com", "tom123");
        // Signing out, unlike back, ends authorization and clears the current account.
        assertTrue(menu(again, R.id.action_sign_out));
        started(again, SignInActivity.class);
        assertTrue(again.isFinishing());
        assertFalse(Authorization.getInstance(again).isAuthorized());
        assertNull(BaseApplication.getCurrentAccount());
    }

    @Test
    public void myPostsListsOnlyTheMembersOwnPosts() {
        MainFeedActivity feed = openFeed("tom@example.com", "tom123");
        feed.findViewById(R.id.my_posts).performClick();
        MyPostsActivity posts = follow(feed, MyPostsActivity.class);
        // The method reference is polled until it returns true.
        waitFor(posts::isActionBarEnabled);
        // Only the member's two posts are listed, in feed order.
        assertEquals(Arrays.asList("Please pray for my mother, who is in hospital after surgery.", "Cordless drill to borrow"), titles(posts));
        assertTrue(posts.findViewById(R.id.stream_list).isShown() && posts.findViewById(R.id.add_content_button).isShown());
        // The posts screen keeps the list and add button but has no navigation drawer.
        assertNull(posts.findViewById(R.id.navigation_drawer));
    }

    @Test
    public void everyMemberDrawerItemOpensItsScreen() {
        MainFeedActivity feed = openFeed("tom@example.com", "tom123");
        assertEquals("Tom Baker", ((TextView) feed.findViewById(R.id.profile_name)).getText().toString());
        // items and screens are parallel arrays, so items[i] must start screens[i]. Notifications
        // and requests both open NotificationsActivity.
        int[] items = {R.id.home, R.id.notifications_wrapper, R.id.main_request_wrapper, R.id.profile_wrapper, R.id.my_posts,
                R.id.my_notes, R.id.people_directory, R.id.groups_directory};
        Class<?>[] screens = {MainFeedActivity.class, NotificationsActivity.class, NotificationsActivity.class, ProfileActivity.class,
                MyPostsActivity.class, MyNotesActivity.class, PeopleDirectoryActivity.class, GroupsDirectoryActivity.class};
        for (int i = 0; i < items.length; i++) {
            feed.findViewById(items[i]).performClick();
            Intent next = started(feed, screens[i]);
            if (screens[i] == ProfileActivity.class) {
                // The profile item passes member 102 as an int extra.
                assertEquals(102, next.getIntExtra("memberId", 0));
            }
        }
        assertEquals(Arrays.asList("Website", "Events", "Give online"), links(feed));
        // Each URL's index in the same array gives the position of its link, so the link at i must
        // open URL i.
        for (String url : new String[] {"https://www.example.org/cedar", "https://www.example.org/cedar/events", "https://give.example.org/cedar"}) {
            linkView(feed, links(feed).get(Arrays.asList("https://www.example.org/cedar", "https://www.example.org/cedar/events",
                    "https://give.example.org/cedar").indexOf(url))).performClick();
            assertEquals(url, started(feed, WebActivity.class).getStringExtra("WEB_URL"));
        }
        // Up on a drawer page goes to its parent, the feed.
        linkView(feed, "Events").performClick();
        // Up from a page opened from the drawer is handled, so onOptionsItemSelected returns true.
        assertTrue(follow(feed, WebActivity.class).onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
    }

    @Test
    public void aBrokenGivingLinkIsRetriedWhenTheDrawerOpensAgain() {
        @SuppressWarnings("unchecked")
        Map<String, Object> giving = (Map<String, Object>) record("church", 1).get("mobile_giving");
        // The value has no scheme, so the app cannot open it as a page.
        giving.put("Give online", "give.example.org/cedar");
        try {
            MainFeedActivity feed = openFeed("tom@example.com", "tom123");
            linkView(feed, "Give online").performClick();
            // The bad link gives a toast and starts nothing.
            assertEquals(feed.getString(R.string.unable_to_open_giving), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(feed).getNextStartedActivity());
            // The app then fetches its own giving link, and the test waits until it is set.
            waitFor(() -> BaseApplication.getArdentGivingLink() != null);

            DrawerLayout drawer = feed.findViewById(R.id.drawer_layout);
            // Opening the drawer again rebuilds the links. The giving entry is now named "Give"
            // and opens the fetched link.
            drawer.openDrawer(GravityCompat.START, false);
            idle();
            assertEquals(Arrays.asList("Website", "Events", "Give"), links(feed));
            linkView(feed, "Give").performClick();
            assertEquals(BaseApplication.getArdentGivingLink(), started(feed, WebActivity.class).getStringExtra("WEB_URL"));
        } finally {
            // Restored even if an assertion fails, so the church record keeps its usable link.
            giving.put("Give online", "https://give.example.org/cedar");
        }
    }

    @Test
    public void theVisitorsDrawerOffersLinksSignInAndTheMembersStatus() {
        signIn("pending@example.com", "pending123");
        // The visitor screen is built for church 1 while a member whose account is still pending
        // is signed in.
        JustVisitingActivity visiting = Robolectric.buildActivity(JustVisitingActivity.class,
                new Intent().putExtra("extra_church_id", 1)).setup().get();
        // Links and stream load in the background, so both are waited for before anything is
        // asserted.
        waitFor(() -> links(visiting).size() == 3);
        // The church's public feed loads for the pending member as for a visitor.
        waitFor(() -> titles(visiting).size() > 0);
        assertEquals(Arrays.asList("Website", "Events", "Give online"), links(visiting));
        assertEquals(visiting.getString(R.string.account_pending_approval),
                ((TextView) visiting.findViewById(R.id.promo_text)).getText().toString());
        // The signed-in pending member gets a status message in place of the sign-in button.
        assertEquals(View.GONE, visiting.findViewById(R.id.sign_in_button).getVisibility());
        linkView(visiting, "Events").performClick();
        assertEquals("https://www.example.org/cedar/events", started(visiting, WebActivity.class).getStringExtra("WEB_URL"));
        linkView(visiting, "Give online").performClick();
        assertEquals("https://give.example.org/cedar", started(visiting, WebActivity.class).getStringExtra("WEB_URL"));
        visiting.findViewById(R.id.sermon_series).performClick();
        started(visiting, LessonSearchActivity.class);
        visiting.findViewById(R.id.feedback).performClick();
        assertEquals(visiting.getString(R.string.feedback_url), started(visiting, WebActivity.class).getStringExtra("WEB_URL"));

        // performClick runs the listener even on a GONE view, so this checks where the button
        // leads, not whether it can be reached.
        visiting.findViewById(R.id.sign_in_button).performClick();
        Intent signIn = started(visiting, SignInActivity.class);
        // Sign-in and sign-up both open SignInActivity and differ only in their boolean extras.
        assertTrue(signIn.getBooleanExtra("extra_sign_in", false) && signIn.getBooleanExtra("extra_just_visiting", false));
        visiting.findViewById(R.id.sign_up_button).performClick();
        Intent signUp = started(visiting, SignInActivity.class);
        assertTrue(signUp.getBooleanExtra("extra_sign_up", false) && signUp.getBooleanExtra("extra_use_current_church", false));
    }

    @Test
    public void theFeedIsFilteredByContentType() throws Exception {
        // The dialog keeps its selection in a static field for the life of the process (and so
        // across tests); a fresh app starts with none.
        java.lang.reflect.Field selection = Class.forName("org.mivaro.dialog.FeedFilters").getDeclaredField("filters");
        // Clearing the static selection makes this test start with no filter, whatever ran before
        // it in the same process.
        selection.setAccessible(true);
        selection.set(null, null);
        MainFeedActivity feed = openFeed("tom@example.com", "tom123");
        // Turning on only the prayer row leaves the two prayer items.
        filter(feed, R.id.prayer_selection);
        waitFor(() -> titles(feed).size() == 2);
        assertEquals(Arrays.asList("Please pray for my mother, who is in hospital after surgery.",
                "Praise God: the food drive collected twice what we hoped for\u2026"), titles(feed));
        // Shared items are asked for as "serve"; the stream keeps only the shared ones of those.
        filter(feed, R.id.prayer_selection, R.id.shared_item_selection);
        // The list already had two items, so the wait also checks the first title to know the new
        // load has arrived.
        waitFor(() -> titles(feed).size() == 2 && titles(feed).get(0).startsWith("Cordless"));
        assertEquals(Arrays.asList("Cordless drill to borrow", "Bookshelf to give away"), titles(feed));
    }

    @Test
    public void commitToANeedFromItsCardAndRescind() {
        MainFeedActivity feed = openFeed("tom@example.com", "tom123");
        // "Drive" is need 404, whose sign-ups the test counts for member 102.
        View need = card(feed, "Drive");
        assertEquals("Commit now", button(need).getText().toString());
        button(need).performClick();
        // Committing flips the label, shows 1 committed and adds one server sign-up record.
        waitFor(() -> "Withdraw commitment".contentEquals(button(need).getText()));
        assertEquals("1", ((TextView) need.findViewById(R.id.serve_detail_people_committed_count)).getText().toString());
        assertEquals(1, signUps(404, 102));

        // After a reload the card still knows the member's sign-up, and withdraws it.
        refreshAndWait(feed);
        View again = card(feed, "Drive");
        assertEquals("Withdraw commitment", button(again).getText().toString());
        button(again).performClick();
        waitFor(() -> "Commit now".contentEquals(button(again).getText()));
        // Withdrawing removes the server record and sets the count back to 0.
        assertEquals(0, signUps(404, 102));
        assertEquals("0", ((TextView) again.findViewById(R.id.serve_detail_people_committed_count)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics, so that a tap finds its words
    public void aLinkInAPostOpensInTheApp() {
        MainFeedActivity feed = openFeed("tom@example.com", "tom123");
        TextView text = (TextView) card(feed, "Rides").findViewById(R.id.row_main_feed_content_text);
        List<String> links = new ArrayList<String>();
        // Only URLSpans are collected, so the list shows which links carry a URL span.
        for (URLSpan link : ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)) {
            links.add(link.getURL());
        }
        // Just two URL spans exist, one web and one tel.
        assertEquals(Arrays.asList("https://www.example.org/cedar/rides", "tel:217-555-0199"), links);
        tap(text, "example.org/cedar/rides");
        assertEquals("https://www.example.org/cedar/rides", started(feed, WebActivity.class).getStringExtra("WEB_URL"));
        // The second tap must start another WebActivity, so the open flag is cleared between taps.
        WebActivity.setWebActivityIsOpen(false);
        // "camp guide" has no URLSpan of its own, yet its tap still opens a page in the app.
        tap(text, "camp guide");
        assertEquals("https://www.example.org/cedar/camp", started(feed, WebActivity.class).getStringExtra("WEB_URL"));
        // A phone number is left to the phone.
        tap(text, "555-0199");
        // A tel link is not sent to WebActivity. It goes out as a plain ACTION_VIEW intent with
        // the number as data.
        Intent call = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:217-555-0199", call.getDataString());
    }

    @Test
    public void theFeedIsKeptInTheLocalDatabase() {
        MainFeedActivity feed = openFeed("tom@example.com", "tom123");
        List<String> shown = new ArrayList<String>();
        // describe turns each item into one line of what its card shows, so the two lists compare
        // item for item.
        for (int i = 0; i < list(feed).getAdapter().getCount(); i++) {
            shown.add(describe((Assignment) list(feed).getAdapter().getItem(i)));
        }
        // The next start of the app reads the church, with its stream, from the database.
        List<String> kept = new ArrayList<String>();
        // Church.loadCurrent builds the stream from the local database, and it must match the
        // adapter in both content and order.
        for (StreamItem item : Church.loadCurrent().getStream().getItems()) {
            kept.add(describe(item.getItem()));
        }
        assertEquals(shown, kept);
    }

    // ---------------------------------------------------------------- steps

    private static void idle() {
        // Runs every task queued on the main looper, such as adapter updates and re-layout, before
        // the caller reads views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(Activity feed) {
        return (ListView) feed.findViewById(R.id.stream_list);
    }

    private static List<String> titles(Activity feed) {
        // Reads the adapter, not the child views, so rows scrolled off screen are included.
        List<String> titles = new ArrayList<String>();
        ListView list = list(feed);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Assignment) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** The card whose title starts with the given text, scrolled into view. */
    private static View card(Activity feed, String title) {
        ListView list = list(feed);
        int position = -1;
        List<String> titles = titles(feed);
        // The loop stops at the first match, and the match is on prefix, so a short title picks
        // the first card that starts with it.
        for (int i = 0; i < titles.size() && position < 0; i++) {
            if (titles.get(i).startsWith(title)) {
                position = i;
            }
        }
        // The failure message lists every title, which shows what the feed held.
        assertTrue("no card " + title + " in " + titles, position >= 0);
        // setSelection only asks for a scroll. The rows are placed when the looper idles.
        list.setSelection(position);
        idle();
        // Children are numbered from the first visible row. Position 7 with first visible position
        // 6 gives child 1. The view belongs to the current layout, and a later scroll can bind it
        // to another item.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static Button button(View card) {
        // Every kind of card puts its action in this one button id, and only the label changes.
        return (Button) card.findViewById(R.id.row_main_feed_detail_button);
    }

    private static boolean struck(View card) {
        // A finished item is shown by the strike-through flag on the title's paint.
        return (((TextView) card.findViewById(R.id.row_main_feed_title)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }

    /** A pull down from the top of the list, a third of its height long. */
    private static void pull(Activity feed) {
        ListView list = list(feed);
        long now = SystemClock.uptimeMillis();
        // A pull only counts from the top, so the list is scrolled there first.
        list.setSelection(0);
        idle();
        // Down at y 10 and up 300 ms later, a third of the list height lower, with no move events
        // between. A 900 px list lifts at y 310.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 100, 10 + list.getHeight() / 3, 0));
    }

    private static void refreshAndWait(Activity feed) {
        pull(feed);
        // The indicator hides when the reload ends. The idle then lets the rebound rows settle
        // before cards are looked up.
        waitFor(() -> feed.findViewById(R.id.refresh_indicator).getVisibility() == View.GONE);
        idle();
    }

    /** Toggles the given rows of the filter dialog and applies it. */
    private static void filter(Activity feed, int... rows) {
        DialogFragment dialog = openDialog(feed, R.id.action_filter);
        // Each click flips its row, and rows already on from an earlier call stay on.
        for (int row : rows) {
            dialog.getView().findViewById(row).performClick();
        }
        dialog.getView().findViewById(R.id.apply_button).performClick();
        idle();
    }

    /** A tap on the middle of the given words of a text view. */
    private static void tap(TextView text, String words) {
        // The offset of the middle character of the words. Words of length 8 found at index 20
        // give offset 24. The words must be in the text.
        int offset = text.getText().toString().indexOf(words) + words.length() / 2;
        android.text.Layout layout = text.getLayout();
        int line = layout.getLineForOffset(offset);
        // x lies halfway between that character's edge and the next one's. The total left padding
        // is added because layout coordinates leave it out.
        float x = (layout.getPrimaryHorizontal(offset) + layout.getPrimaryHorizontal(offset + 1)) / 2 + text.getTotalPaddingLeft();
        // y is the vertical middle of the character's line, moved down by the top padding.
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point, 50 ms apart, make a short tap on whatever span lies
        // there.
        text.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static boolean menu(Activity activity, int id) {
        // A new menu is filled through the activity's own onCreateOptionsMenu, so it has exactly
        // the items the activity creates.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // The item must be enabled. If the activity never creates it, findItem returns null and
        // this throws.
        assertTrue(menu.findItem(id).isEnabled());
        // Returns whether the activity handled the selection.
        return activity.onOptionsItemSelected(menu.findItem(id));
    }

    private static DialogFragment openDialog(Activity activity, int menuItem) {
        menu(activity, menuItem);
        idle();
        // The filter and layout dialogs share this tag, so it returns whichever is showing, or
        // null if none is.
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("DialogFragment");
    }

    private static View find(View root, Class<?> type) {
        // A depth-first search in which the root is checked before its children. It returns the
        // first match in child order, or null.
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> links(Activity activity) {
        LinearLayout links = activity.findViewById(R.id.navigation_drawer_links);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < links.getChildCount(); i++) {
            // Every child of the links container is taken to be a TextView, and they are read in
            // display order.
            names.add(((TextView) links.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private static View linkView(Activity activity, String name) {
        LinearLayout links = activity.findViewById(R.id.navigation_drawer_links);
        // An unknown name gives index -1, and getChildAt then returns null.
        return links.getChildAt(links(activity).indexOf(name));
    }

    /** The next screen started from the activity (or from the app), which must be the expected one. */
    private static Intent started(Activity from, Class<?> expected) {
        // getNextStartedActivity takes the intent off the queue, so each call checks the next
        // start, and the same intent is never checked twice.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static long signUps(long serveId, long memberId) {
        // Counts server sign-up records that match both ids. The result is 0 when none do.
        return server.items("signup").stream().filter(su -> ((Number) su.get("serve_id")).longValue() == serveId
                && ((Number) su.get("member_id")).longValue() == memberId).count();
    }

    /** What a card shows of an item: its kind, id, title and text, and a need's date and sign-ups. */
    private static String describe(Assignment item) {
        // The kind, id, title and text are common to all items, and each subclass adds the fields
        // its card shows.
        String line = item.getType() + " " + item.getId() + " " + item.getTitle() + ": " + item.getContentText();
        if (item instanceof ServeAssignment) {
            ServeAssignment need = (ServeAssignment) item;
            // The sign-up check uses member id 103, so a wrong sign-up state changes the line.
            line += " / " + need.getServeDateType() + " " + need.getServeDateString() + " / " + need.getSignUpCount() + " " + need.hasSignUp(103);
        } else if (item instanceof SharedItemAssignment) {
            SharedItemAssignment shared = (SharedItemAssignment) item;
            // A shared item adds its finished state, which its card shows by strike-through.
            line += " / " + shared.getServeDateType() + " " + shared.getServeDateString() + " / " + shared.getItIsFinished();
        } else if (item instanceof LessonAssignment) {
            // A lesson adds its archive video and series title.
            line += " / " + ((LessonAssignment) item).getArchiveVideo() + " " + ((LessonAssignment) item).getSeriesTitle();
        }
        return line;
    }

    private static Map<String, Object> record(String kind, long id) {
        // A linear search by id that returns the server's own map, so callers that change it
        // change the server's data.
        for (Map<String, Object> rec : server.items(kind)) {
            if (((Number) rec.get("id")).longValue() == id) {
                return rec;
            }
        }
        // A missing record fails the test with its kind and id, rather than returning null.
        throw new AssertionError("no " + kind + " " + id);
    }
}
