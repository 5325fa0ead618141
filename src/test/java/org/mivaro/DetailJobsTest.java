/*
 * Drives the detail screens of prayers, topics, needs and shared items under Robolectric against
 * the app's test server, whose stored rows are read back through server.items(table). Each test
 * signs in, often creates its own content by running the same add/edit tasks the forms use (post,
 * postNeed and the task calls), opens a detail activity with the extras the feed passes (open),
 * acts on its views and then checks on-screen text, toasts and server rows. Screens load
 * asynchronously, so every step that depends on a network result is followed by waitFor on a
 * visible effect before anything is asserted. signIn switches the current account between steps,
 * so the same post is seen both as its author and as another member. Expected counts are read from
 * the server before an action rather than fixed, because seeded and earlier rows share the same
 * tables.
 */
package org.mivaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivaro.activity.AddEditPrayerActivity;
import org.mivaro.activity.AddEditServeActivity;
import org.mivaro.activity.AddEditSharedItemActivity;
import org.mivaro.activity.AddEditTopicActivity;
import org.mivaro.activity.BaseDetailActivity;
import org.mivaro.activity.MainFeedActivity;
import org.mivaro.activity.PrayerDetailActivity;
import org.mivaro.activity.ProfileActivity;
import org.mivaro.activity.ServeDetailActivity;
import org.mivaro.activity.SharedItemDetailActivity;
import org.mivaro.activity.TopicDetailActivity;
import org.mivaro.content.Account;
import org.mivaro.content.Assignment;
import org.mivaro.content.Comment;
import org.mivaro.content.ContentType;
import org.mivaro.content.FileBin;
import org.mivaro.content.LocationType;
import org.mivaro.content.Prayer;
import org.mivaro.content.Serve;
import org.mivaro.content.ServeCategory;
import org.mivaro.content.ShareLocation;
import org.mivaro.content.SharedItem;
import org.mivaro.content.SharedItemCategory;
import org.mivaro.content.SimpleShareLocation;
import org.mivaro.content.Task;
import org.mivaro.dialog.PhotoDetailDialog;
import org.mivaro.fragment.QuickNotesAddFragment;
import org.mivaro.task.AddContentResult;
import org.mivaro.task.AddEditCommentTask;
import org.mivaro.task.AddEditPrayerTask;
import org.mivaro.task.AddEditServeTask;
import org.mivaro.task.AddEditSharedItemTask;
import org.mivaro.task.AddEditTopicTask;
import org.mivaro.task.DeleteContentTask;
import org.mivaro.task.Target;
import org.mivaro.task.UploadPhotoTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.widget.CommentListView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.table.pillarbiblefellowship.R;

/** The detail screens of prayers, topics, needs and shared items, their menus and comments. */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest extends AppTest {

    /** From a feed card to a prayer; who prayed; pray now; the author's profile. */
    @Test
    public void prayerFromTheFeedShowsWhoPrayedAndPrays() {
        // The member signed in here is recorded as member 103 (see the flag test), while the
        // avatar below leads to author 102, so this screen is a non-author's view with Pray now
        // offered.
        signIn("sara@example.com", "sara123");
        MainFeedActivity feed = Robolectric.buildActivity(MainFeedActivity.class).setup().get();
        ListView list = (ListView) feed.findViewById(R.id.stream_list);
        // The feed fills asynchronously; waiting for more than two rows gives the adapter time to
        // hold the seeded card for assignment 601 before card() searches for it.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        // card() builds a fresh row view from the adapter, so clicking its text runs the click
        // handling the adapter binds to that row.
        card(list, 601).findViewById(R.id.row_main_feed_content_text).performClick();
        PrayerDetailActivity detail = follow(feed, PrayerDetailActivity.class);

        // The prayer count becomes visible once the screen has loaded its prayer data, so waiting
        // on it ensures the count and face row read below are filled.
        waitFor(() -> detail.findViewById(R.id.prayer_request_prayer_count).getVisibility() == View.VISIBLE);
        assertEquals("Please pray for my mother, who is in hospital after surgery.", text(detail, R.id.content_title));
        assertEquals("Tom Baker", text(detail, R.id.content_name));
        // The expected count comes from the server's prayed rows for assignment 601, not a
        // constant, so seeded or earlier prayers cannot break it; n turns a missing id into 0, so
        // such rows are never counted.
        long prayed = server.items("prayed").stream().filter(p -> n(p.get("prayer_assignment_id")) == 601).count();
        assertEquals(String.valueOf(prayed), text(detail, R.id.prayer_request_prayer_count));
        LinearLayout praying = (LinearLayout) detail.findViewById(R.id.prayer_request_praying_horizontal_layout);
        int faces = praying.getChildCount();
        assertTrue(faces >= 2);

        TextView pray = (TextView) detail.findViewById(R.id.content_button);
        assertEquals("Pray now", pray.getText().toString());
        pray.performClick();
        // Praying must raise the shown count by exactly one: with 3 prayed rows before, the view
        // goes from "3" to "4".
        waitFor(() -> text(detail, R.id.prayer_request_prayer_count).equals(String.valueOf(prayed + 1)));
        assertEquals("Prayed", pray.getText().toString());
        assertEquals(prayed + 1, server.items("prayed").stream().filter(p -> n(p.get("prayer_assignment_id")) == 601).count());
        // The row of praying faces keeps its size after praying; the test expects the new prayer
        // not to add a face here.
        assertEquals(faces, praying.getChildCount());

        detail.findViewById(R.id.content_avatar).performClick();
        // getNextStartedActivity consumes the intent, so this is the one the avatar click started;
        // the -1 default makes a missing memberId extra fail the check against 102.
        Intent profile = shadowOf(detail).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(102, profile.getIntExtra("memberId", -1));
    }

    /** A topic with more than five comments shows five, loads the rest, and takes a new one. */
    @Test
    public void topicCommentsLoadMoreAndAddOne() {
        // Signs in as member 102, the account the signup and note checks below identify by that
        // id.
        signIn("tom@example.com", "tom123");
        for (int i = 1; i <= 6; i++) {
            // Six new comments guarantee more than five exist on topic 604 whatever the seed
            // holds; location church 1 matches the extra_location_id that open() passes.
            run(new AddEditCommentTask(new SimpleShareLocation(LocationType.CHURCH, 1), ContentType.TOPIC, 604, "Idea " + i));
        }
        TopicDetailActivity detail = open(TopicDetailActivity.class, 604, "topic");
        CommentListView comments = (CommentListView) detail.findViewById(R.id.comments_list);
        waitFor(() -> comments.getCommentCount() > 0);
        assertEquals("Summer retreat ideas", text(detail, R.id.content_title));
        // Only the first five comments are shown at first; the rest wait behind the load-more row.
        assertEquals(5, comments.getCommentCount());
        View more = comments.findViewById(R.id.request_comments_wrapper);
        assertEquals(View.VISIBLE, more.getVisibility());
        // The total is taken from the server after the six inserts and before loading more, so the
        // list must end up holding every comment of 604, seeded ones included.
        long all = server.items("comment").stream().filter(c -> n(c.get("assignment_id")) == 604).count();
        more.performClick();
        waitFor(() -> comments.getCommentCount() == all);
        // Once everything is loaded the load-more row hides itself.
        assertEquals(View.GONE, more.getVisibility());

        detail.findViewById(R.id.add_comment_button).performClick();
        // Idling the main looper runs the pending fragment work that puts the add-comment form on
        // screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View form = detail.findViewById(R.id.add_comment_submit_button);
        assertNotNull(form);
        form.performClick();
        // Submitting with no text must be refused with a toast before any comment is sent.
        assertEquals(detail.getString(R.string.comment_add_no_text_error), ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.add_comment_edit_text)).setText("Count me in");
        form.performClick();
        waitFor(() -> detail.getString(R.string.comment_added).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.items("comment").stream().anyMatch(c -> "Count me in".equals(c.get("comment")) && n(c.get("assignment_id")) == 604));
        // The comment list is looked up again after the add, in case the screen replaced the view;
        // the new comment must appear in whatever list is now shown.
        CommentListView back = (CommentListView) detail.findViewById(R.id.comments_list);
        waitFor(() -> back.getComments().stream().anyMatch(c -> "Count me in".equals(c.getComment())));
    }

    /** A need with tasks; committing needs a chosen task; commit to one, then rescind. */
    @Test
    public void needWithTasksCommitToChosenTaskAndRescind() {
        // Assignment 606 is a seeded need with two tasks; the member's own signups are identified
        // as member 102 below.
        signIn("tom@example.com", "tom123");
        ServeDetailActivity detail = open(ServeDetailActivity.class, 606, "serve");
        LinearLayout tasks = (LinearLayout) detail.findViewById(R.id.serve_detail_task_wrapper);
        // Two rows in the task wrapper means the need's tasks have loaded.
        waitFor(() -> tasks.getChildCount() == 2);
        assertEquals("Set up for the Sunday lunch", text(detail, R.id.content_title));
        // Counts distinct members signed up for serve 401, not signup rows, because one member can
        // sign up for several tasks; two signups by one member count as 1.
        long others = server.items("signup").stream().filter(su -> n(su.get("serve_id")) == 401).map(su -> su.get("member_id")).distinct().count();
        // The people-needed figure comes from the seeded need and is fixed at 4.
        assertEquals("4", text(detail, R.id.serve_detail_people_needed_count));
        assertEquals(String.valueOf(others), text(detail, R.id.serve_detail_people_committed_count));
        TextView button = (TextView) detail.findViewById(R.id.content_button);
        assertEquals(detail.getString(R.string.commit_now), button.getText().toString());

        button.performClick();
        // With no task checked, committing shows an error toast instead of signing up.
        assertEquals(detail.getString(R.string.error_select_at_least_one_task), ShadowToast.getTextOfLatestToast());

        // Task rows are tagged with their task id as a string, so "412" finds that task's row.
        View coffee = tasks.findViewWithTag("412");
        coffee.findViewById(R.id.row_serve_task_check_box).performClick();
        button.performClick();
        // Committing adds the member once, so the committed count becomes others + 1, e.g. 2
        // becomes 3.
        waitFor(() -> text(detail, R.id.serve_detail_people_committed_count).equals(String.valueOf(others + 1)));
        assertEquals(detail.getString(R.string.rescind_commitment), button.getText().toString());
        // Exactly one signup row must exist for member 102 on task 412, so a double commit would
        // fail here.
        assertEquals(1, server.items("signup").stream().filter(su -> n(su.get("member_id")) == 102 && n(su.get("serve_task_id")) == 412).count());

        button.performClick();
        waitFor(() -> text(detail, R.id.serve_detail_people_committed_count).equals(String.valueOf(others)));
        assertEquals(detail.getString(R.string.commit_now), button.getText().toString());
        // Rescinding removes every signup of member 102 for serve 401, not just the task 412 row.
        assertEquals(0, server.items("signup").stream().filter(su -> n(su.get("member_id")) == 102 && n(su.get("serve_id")) == 401).count());
    }

    /** The author marks a shared item claimed and available again; another member asks for it. */
    @Test
    public void sharedItemClaimedAvailableAndAskedFor() {
        // The signed-in member is the author of shared item 607, so the button offers marking it
        // claimed.
        signIn("tom@example.com", "tom123");
        SharedItemDetailActivity own = open(SharedItemDetailActivity.class, 607, "shared_item");
        TextView button = (TextView) own.findViewById(R.id.content_button);
        TextView title = (TextView) own.findViewById(R.id.content_title);
        // The subtitle joins the shared-item label and the type with ": ", here the to-borrow
        // type.
        assertEquals(own.getString(R.string.shared_item) + ": " + own.getString(R.string.to_borrow), text(own, R.id.content_subtitle));
        assertEquals(own.getString(R.string.mark_as_claimed), button.getText().toString());
        button.performClick();
        waitFor(() -> button.getText().toString().equals(own.getString(R.string.mark_as_available)));
        assertEquals(own.getString(R.string.shared_item_marked_claimed), ShadowToast.getTextOfLatestToast());
        // Strike-through is a bit in the paint flags, so it is tested with a mask rather than
        // equality.
        assertTrue((title.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // The test expects server row 402 of the serve table to carry item 607's finished flag: 1
        // after claiming, 0 after reopening.
        assertEquals(1, n(serve(402).get("it_is_finished")));
        button.performClick();
        waitFor(() -> button.getText().toString().equals(own.getString(R.string.mark_as_claimed)));
        assertEquals(0, n(serve(402).get("it_is_finished")));
        assertEquals(0, title.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

        // Item 608 belongs to another member, so this screen offers a note instead of the author's
        // actions.
        SharedItemDetailActivity other = open(SharedItemDetailActivity.class, 608, "shared_item");
        assertEquals(other.getString(R.string.shared_item) + ": " + other.getString(R.string.to_own), text(other, R.id.content_subtitle));
        TextView ask = (TextView) other.findViewById(R.id.content_button);
        assertEquals(other.getString(R.string.send_note), ask.getText().toString());
        ask.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Send note swaps QuickNotesAddFragment into the container; idling first lets that
        // transaction run.
        assertTrue(other.getFragmentManager().findFragmentById(R.id.container) instanceof QuickNotesAddFragment);
        EditText message = (EditText) other.findViewById(R.id.message);
        assertEquals("To: Sara Lee", text(other, R.id.recipient_to));
        // The note starts filled with a request that quotes the item's title in double quotes.
        assertEquals("I would like to have your \"Bookshelf to give away\".", message.getText().toString());
        message.setText("");
        other.findViewById(R.id.send_button).performClick();
        // A blank message is refused with a toast and nothing is sent.
        assertEquals(other.getString(R.string.enter_message), ShadowToast.getTextOfLatestToast());
        message.setText("I would like to have your bookshelf, Bookshelf to give away.");
        other.findViewById(R.id.send_button).performClick();
        waitFor(() -> other.getString(R.string.message_sent).equals(ShadowToast.getTextOfLatestToast()));
        // The sent note must go from member 102 to member 103 and still contain the item's title.
        assertTrue(server.items("quicknote").stream().anyMatch(q -> n(q.get("sender_id")) == 102 && n(q.get("recipient_id")) == 103
                && q.get("message").toString().contains("Bookshelf to give away")));
    }

    /** The author deletes a post from the feed's card after confirming; it leaves the server, the screen closes and the feed drops the card. */
    @Test
    public void authorDeletesOwnPost() {
        signIn("tom@example.com", "tom123");
        // A fresh prayer is posted so deleting it leaves the seeded posts other tests read
        // untouched.
        long id = post("Pray for our trip");
        ActivityController<MainFeedActivity> feedScreen = Robolectric.buildActivity(MainFeedActivity.class).setup();
        ListView list = (ListView) feedScreen.get().findViewById(R.id.stream_list);
        // The new post appears in the feed only after it reloads, so the test waits until its id
        // shows up in the adapter.
        waitFor(() -> ids(list).contains(id));
        card(list, id).findViewById(R.id.row_main_feed_content_text).performClick();
        PrayerDetailActivity detail = follow(feedScreen.get(), PrayerDetailActivity.class);
        waitFor(() -> ((TextView) detail.findViewById(R.id.content_title)).length() > 0);
        // The feed is paused before deleting and resumed afterwards, so the removal below depends
        // on the feed refreshing when it resumes.
        feedScreen.pause();
        tapMenu(detail, R.id.action_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(detail.getString(R.string.confirm_delete), shadowOf(confirm).getMessage().toString());
        // The positive button of the confirmation is what actually deletes.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After a successful delete the detail screen finishes itself.
        waitFor(detail::isFinishing);
        assertEquals(detail.getString(R.string.prayer_deleted), ShadowToast.getTextOfLatestToast());
        // The assignment row must be gone from the server, not just hidden.
        assertTrue(server.items("assignment").stream().noneMatch(a -> n(a.get("id")) == id));
        feedScreen.resume();
        // ids reads the adapter after resume, so the card must have been dropped by the refresh.
        assertFalse(ids(list).contains(id));
    }

    /**
     * Collects the ids of every Assignment item in the feed adapter in order, skipping items of
     * any other type.
     */
    private static List<Long> ids(ListView list) {
        List<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Assignment) {
                ids.add(((Assignment) list.getAdapter().getItem(i)).getId());
            }
        }
        return ids;
    }

    /** Another member's post is flagged with a reason. */
    @Test
    public void memberFlagsAnotherPostWithAReason() {
        // The signed-in member is not the author of topic 604, so edit and delete must be hidden
        // while flag is offered.
        signIn("sara@example.com", "sara123");
        TopicDetailActivity detail = open(TopicDetailActivity.class, 604, "topic");
        Menu menu = menu(detail);
        assertFalse(menu.findItem(R.id.action_edit).isVisible());
        assertFalse(menu.findItem(R.id.action_delete).isVisible());
        tapMenu(detail, R.id.action_flag);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.flag_reason)).setText("Off topic");
        // Confirming sends the typed reason with the flag; the toast proves the request finished.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> detail.getString(R.string.topic_flagged).equals(ShadowToast.getTextOfLatestToast()));
        // The flag row records the target, the reason as typed and the flagging member 103.
        assertTrue(server.items("flag").stream().anyMatch(f -> n(f.get("target_id")) == 604 && "Off topic".equals(f.get("reason"))
                && n(f.get("member_id")) == 103));

        // the screen is recreated (turned) while the flag dialog is open: it comes back without the dialog
        tapMenu(detail, R.id.action_flag);
        // Recreating the activity with the flag dialog open rebuilds its fragments; the dialog
        // must not come back showing.
        detail.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Whatever dialog is latest after recreation must not be showing, which fails if the flag
        // dialog were shown again.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** A prayer posted to the church by the signed-in member, as the prayer form posts it; its assignment id. */
    @SuppressWarnings("unchecked")
    private static long post(String text) {
        // Builds a prayer with only its text and posts it through AddEditPrayerTask, the same path
        // the prayer form uses.
        Prayer prayer = new Prayer();
        prayer.setPrayer(text);
        Account account = BaseApplication.getCurrentAccount();
        // The account itself serves as the single share location; run returns an array whose first
        // element is the list of results, one per location posted to.
        List<AddContentResult> results = (List<AddContentResult>) run(new AddEditPrayerTask(account,
                new ArrayList<ShareLocation>(Arrays.asList(account)), null, prayer))[0];
        // With one location there is one result, and its assignment id is what the detail screens
        // are opened with.
        return results.get(0).getAssignment().getId();
    }

    private static Map<String, Object> serve(long id) {
        // Returns the first serve row with that id; get() throws if there is none, failing the
        // calling test.
        return server.items("serve").stream().filter(s -> n(s.get("id")) == id).findFirst().get();
    }

    /** In the comment action mode one's own comment is edited, two are deleted, another's is flagged. */
    @Test
    public void ownCommentsEditedAndDeletedOthersFlagged() throws Exception {
        signIn("tom@example.com", "tom123");
        SimpleShareLocation church = new SimpleShareLocation(LocationType.CHURCH, 1);
        // Three comments on prayer 602 are made by member 102 and later one by another account, so
        // both own and others' comment actions can be checked.
        Comment first = (Comment) run(new AddEditCommentTask(church, ContentType.PRAYER, 602, "Amen"))[0];
        Comment second = (Comment) run(new AddEditCommentTask(church, ContentType.PRAYER, 602, "So glad"))[0];
        Comment third = (Comment) run(new AddEditCommentTask(church, ContentType.PRAYER, 602, "Well done all"))[0];
        signIn("sara@example.com", "sara123");
        // signIn is switched just for this one comment so its author differs from the signed-in
        // member below.
        Comment others = (Comment) run(new AddEditCommentTask(church, ContentType.PRAYER, 602, "Buy more next time"))[0];
        signIn("tom@example.com", "tom123");
        PrayerDetailActivity detail = open(PrayerDetailActivity.class, 602, "prayer");
        CommentListView comments = (CommentListView) detail.findViewById(R.id.comments_list);
        // At least four rows are awaited because seeded comments may also exist.
        waitFor(() -> comments.getCommentCount() >= 4);

        // check selects only this comment's row and returns the action mode that selection
        // started.
        ActionMode mode = check(comments, first.getId());
        assertTrue(mode.getMenu().findItem(R.id.action_edit).isVisible());
        // For one's own single comment edit is shown and flag is hidden.
        assertFalse(mode.getMenu().findItem(R.id.action_flag).isVisible());
        mode.getMenu().performIdentifierAction(R.id.action_edit, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) edit.findViewById(R.id.edit_comment);
        assertEquals("Amen", field.getText().toString());
        field.setText("Amen and amen");
        // Saving the edit dialog sends the new text; the toast signals the update finished.
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> detail.getString(R.string.comment_updated).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Amen and amen", comment(first.getId()).get("comment"));

        // check is called for two own comments in a row; both stay selected in the same action
        // mode.
        mode = check(comments, second.getId());
        check(comments, third.getId());
        // With two comments selected, edit is hidden because it applies to one comment only.
        assertFalse(mode.getMenu().findItem(R.id.action_edit).isVisible());
        mode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The delete needs a confirmation; the positive button deletes all selected comments.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> comments.getComments().stream().noneMatch(c -> c.getId() == second.getId()));
        // Both selected comments must be gone from the server, not only the one awaited on screen.
        assertTrue(server.items("comment").stream().noneMatch(c -> n(c.get("id")) == second.getId() || n(c.get("id")) == third.getId()));

        mode = check(comments, others.getId());
        // For another member's comment flag is shown and delete is hidden.
        assertTrue(mode.getMenu().findItem(R.id.action_flag).isVisible());
        assertFalse(mode.getMenu().findItem(R.id.action_delete).isVisible());
        mode.getMenu().performIdentifierAction(R.id.action_flag, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog flag = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) flag.findViewById(R.id.flag_reason)).setText("Unkind");
        flag.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A flagged comment is removed from the list on screen.
        waitFor(() -> comments.getComments().stream().noneMatch(c -> c.getId() == others.getId()));
        // The flag row is kind "comment" with the comment's id and the typed reason.
        assertTrue(server.items("flag").stream().anyMatch(f -> "comment".equals(f.get("kind")) && n(f.get("target_id")) == others.getId()
                && "Unkind".equals(f.get("reason"))));

        // the screen is recreated (turned) while the edit dialog is open: it comes back without the dialog
        check(comments, first.getId()).getMenu().performIdentifierAction(R.id.action_edit, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating with the edit dialog open must bring the screen back without that dialog
        // showing.
        detail.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** Checks the row of the given comment as a long press does; the action mode it runs in. */
    private static ActionMode check(CommentListView comments, long commentId) throws Exception {
        // Walks the adapter to find the position holding the comment with this id.
        for (int i = 0; i < comments.getAdapter().getCount(); i++) {
            Object item = comments.getAdapter().getItem(i);
            if (item instanceof Comment && ((Comment) item).getId() == commentId) {
                View root = comments.getRootView();
                // The root view is measured and laid out at a fixed 480 by 4000 px, giving the
                // list real bounds tall enough for its rows before a row is checked.
                root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 480, 4000);
                // Checking the item as a long press would is what starts the list's action mode.
                comments.setItemChecked(i, true);
                // Idling the looper for a second lets the callbacks posted by the selection run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // The action mode is held in a private field of CommentListView and read by
                // reflection; if no mode started it is null and the caller's getMenu fails.
                java.lang.reflect.Field field = CommentListView.class.getDeclaredField("actionMode");
                field.setAccessible(true);
                return (ActionMode) field.get(comments);
            }
        }
        // No row for the id fails the test at once instead of returning a null mode.
        throw new AssertionError("no row for comment " + commentId);
    }

    private static Map<String, Object> comment(long id) {
        // Returns the comment row with that id; get() throws when none exists.
        return server.items("comment").stream().filter(c -> n(c.get("id")) == id).findFirst().get();
    }

    /** A need without tasks is committed to as a whole and rescinded; its author marks it done and reopens it. */
    @Test
    public void wholeNeedCommittedRescindedThenMarkedDoneAndReopened() {
        // A fresh need by a third account gives a need with no tasks and no signups, so counts can
        // be asserted from 0.
        signIn("grace@example.com", "grace123");
        long id = postNeed("Drive Mrs. Hill to church");
        signIn("tom@example.com", "tom123");
        ServeDetailActivity detail = open(ServeDetailActivity.class, id, "serve");
        TextView button = (TextView) detail.findViewById(R.id.content_button);
        // A need without tasks hides the task wrapper; waiting for that means the need has loaded.
        waitFor(() -> detail.findViewById(R.id.serve_detail_task_wrapper).getVisibility() == View.GONE);
        assertEquals("0", text(detail, R.id.serve_detail_people_committed_count));
        button.performClick();
        // Committing to a need without tasks signs the member up for the whole need, moving the
        // count from 0 to 1.
        waitFor(() -> text(detail, R.id.serve_detail_people_committed_count).equals("1"));
        assertEquals(detail.getString(R.string.rescind_commitment), button.getText().toString());
        // The assignment's content_id is the serve id that signups and finished flags are stored
        // under.
        long serveId = n(server.items("assignment").stream().filter(a -> n(a.get("id")) == id).findFirst().get().get("content_id"));
        assertEquals(1, server.items("signup").stream().filter(su -> n(su.get("serve_id")) == serveId && n(su.get("member_id")) == 102).count());
        button.performClick();
        waitFor(() -> text(detail, R.id.serve_detail_people_committed_count).equals("0"));
        assertEquals(detail.getString(R.string.commit_now), button.getText().toString());
        // After rescinding, no signup of any member remains for the serve.
        assertEquals(0, server.items("signup").stream().filter(su -> n(su.get("serve_id")) == serveId).count());

        // Signing back in as the need's author turns the same button into mark-as-done.
        signIn("grace@example.com", "grace123");
        ServeDetailActivity own = open(ServeDetailActivity.class, id, "serve");
        TextView done = (TextView) own.findViewById(R.id.content_button);
        TextView title = (TextView) own.findViewById(R.id.content_title);
        assertEquals(own.getString(R.string.mark_as_done), done.getText().toString());
        done.performClick();
        waitFor(() -> own.getString(R.string.serve_marked_done).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(own.getString(R.string.mark_as_open), done.getText().toString());
        assertTrue((title.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // A finished need also changes its subtitle to the completed text.
        assertEquals(own.getString(R.string.need_completed), text(own, R.id.content_subtitle));
        assertEquals(1, n(serve(serveId).get("it_is_finished")));
        done.performClick();
        waitFor(() -> own.getString(R.string.serve_marked_open).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(own.getString(R.string.mark_as_done), done.getText().toString());
        assertEquals(0, title.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        // Reopening clears both the strike-through and the server flag.
        assertEquals(0, n(serve(serveId).get("it_is_finished")));
    }

    /** A need without tasks posted to the church by the signed-in member, as the need form posts it; its assignment id. */
    @SuppressWarnings("unchecked")
    private static long postNeed(String title) {
        // Builds a need with no tasks, posted the way the need form posts it.
        Serve serve = new Serve();
        serve.setTitle(title);
        serve.setDescription(title);
        // One person is needed, so the test's single commitment fills it.
        serve.setPersonCount(1);
        serve.setDateType("on");
        // The date is in seconds, one day ahead: now in milliseconds divided by 1000, plus 86400.
        serve.setDate(System.currentTimeMillis() / 1000 + 86400);
        serve.setAddressType("none");
        ServeCategory hospitality = new ServeCategory();
        hospitality.setId(61);
        // The category is given as an object carrying only its id.
        serve.setCategoryId(hospitality);
        Account account = BaseApplication.getCurrentAccount();
        // The empty task list is what makes this a need committed to as a whole.
        List<AddContentResult> results = (List<AddContentResult>) run(new AddEditServeTask(account,
                new ArrayList<ShareLocation>(Arrays.asList(account)), null, serve, new ArrayList<Task>()))[0];
        // With the account as the only location there is one result, whose assignment id is
        // returned.
        return results.get(0).getAssignment().getId();
    }

    /** The author's Edit opens each kind's form filled; the saved change comes back into the detail. */
    @Test
    public void authorEditsEachKindOfPost() {
        signIn("tom@example.com", "tom123");
        Account account = BaseApplication.getCurrentAccount();
        List<ShareLocation> church = new ArrayList<ShareLocation>(Arrays.asList(account));
        SharedItem item = new SharedItem();
        item.setTitle("Ladder to borrow");
        item.setDescription("Ladder to borrow");
        // Type 2 is the to-borrow type in AddEditSharedItemFragment.
        item.setTypeId(2);
        item.setDateType("by");
        // This date is in milliseconds, one day ahead (86400000 ms), unlike the seconds used in
        // postNeed.
        item.setDate(System.currentTimeMillis() + 86400000L);
        item.setAddressType("none");
        SharedItemCategory tools = new SharedItemCategory();
        tools.setId(63);
        item.setCategoryId(tools);
        // The item and topic are created directly by tasks so each has a known assignment id for
        // its detail screen.
        long itemId = ((AddContentResult) ((List<?>) run(new AddEditSharedItemTask(account, church, null, item))[0]).get(0)).getAssignment().getId();
        long topicId = ((AddContentResult) ((List<?>) run(new AddEditTopicTask(account, church, null, "Picnic date", "Picnic date", 65, null))[0]).get(0)).getAssignment().getId();

        // Each call opens one kind of post, giving its form's text field and submit button ids and
        // the old and new text; the four calls run in turn.
        edit(open(PrayerDetailActivity.class, post("Pray for rain"), "prayer"), AddEditPrayerActivity.class, R.id.prayer_description, R.id.submit_button, "Pray for rain", "Pray for sun");
        edit(open(TopicDetailActivity.class, topicId, "topic"), AddEditTopicActivity.class, R.id.topic_subject, R.id.submit_button, "Picnic date", "Picnic day");
        edit(open(ServeDetailActivity.class, postNeed("Fix the fence"), "serve"), AddEditServeActivity.class, R.id.serve_title, R.id.submit_button, "Fix the fence", "Paint the fence");
        edit(open(SharedItemDetailActivity.class, itemId, "shared_item"), AddEditSharedItemActivity.class, R.id.shared_item_title, R.id.shared_item_submit_button, "Ladder to borrow", "Tall ladder to borrow");
    }

    /** Taps Edit, finds the form filled with the old text, saves the new one and sees it in the detail. */
    private static void edit(Activity detail, Class<? extends Activity> form, int field, int submit, String before, String after) {
        // tapMenu fails unless Edit is visible, so these screens must be the author's.
        tapMenu(detail, R.id.action_edit);
        // peek leaves the started intent in place for follow, and keeps it for delivering the
        // result back later.
        Intent intent = shadowOf(detail).peekNextStartedActivityForResult().intent;
        Activity editor = follow(detail, form);
        EditText text = (EditText) editor.findViewById(field);
        // The form fills its fields asynchronously; waiting for the old text proves it was opened
        // with the post's content.
        waitFor(() -> text.getText().toString().equals(before));
        text.setText(after);
        editor.findViewById(submit).performClick();
        waitFor(editor::isFinishing);
        // A successful save finishes the form with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The form's result is handed back to the detail with the original intent; the detail must
        // then show the saved change.
        shadowOf(detail).receiveResult(intent, Activity.RESULT_OK, null);
        // The detail's title must become the new text, e.g. "Pray for rain" becomes "Pray for
        // sun".
        waitFor(() -> text(detail, R.id.content_title).equals(after));
    }

    /** A post's photo opens full-screen. */
    @Test
    public void postPhotoOpensFullScreen() {
        signIn("sara@example.com", "sara123");
        Account account = BaseApplication.getCurrentAccount();
        // A 64 by 48 bitmap filled solid blue makes any pixel checkable.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // The photo is uploaded first; the topic then refers to it by the file bin's id.
        FileBin bin = (FileBin) run(new UploadPhotoTask(account, picture, Target.SERVE_FILE))[0];
        long topicId = ((AddContentResult) ((List<?>) run(new AddEditTopicTask(account, new ArrayList<ShareLocation>(Arrays.asList(account)),
                null, "Our new sign", "Our new sign", 65, bin.getId()))[0]).get(0)).getAssignment().getId();
        TopicDetailActivity detail = open(TopicDetailActivity.class, topicId, "topic");
        ImageView photo = (ImageView) detail.findViewById(R.id.content_photo);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // The photo may be shown as a fading TransitionDrawable or directly as a BitmapDrawable,
        // so either type ends the wait.
        waitFor(() -> photo.getDrawable() instanceof TransitionDrawable || photo.getDrawable() instanceof BitmapDrawable);
        photo.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The full-screen viewer is a DialogFragment found by the tag PhotoDetailDialog uses.
        DialogFragment dialog = (DialogFragment) detail.getFragmentManager().findFragmentByTag(PhotoDetailDialog.logTag);
        assertNotNull(dialog);
        ImageView full = (ImageView) dialog.getDialog().findViewById(R.id.photo_detail_image);
        Bitmap shown = ((BitmapDrawable) full.getDrawable()).getBitmap();
        // The full-screen image must show the same bitmap the detail screen holds.
        assertEquals(shown, ((BaseDetailActivity) detail).getContentBitmap());
        // The centre pixel, (32, 24) for 64 by 48, must still be blue.
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    /** The author and the other members each get only their own actions: pray, commit, send note, edit, delete, flag. */
    @Test
    public void authorAndOtherMembersGetTheirOwnActions() {
        signIn("tom@example.com", "tom123");
        PrayerDetailActivity ownPrayer = open(PrayerDetailActivity.class, post("Pray for my exam"), "prayer");
        waitFor(() -> ownPrayer.findViewById(R.id.prayer_request_prayer_count).getVisibility() == View.VISIBLE);
        // The author gets no main action on their own prayer: the button is hidden but keeps its
        // space.
        assertEquals(View.INVISIBLE, ownPrayer.findViewById(R.id.content_button).getVisibility());
        assertEquals(View.GONE, ownPrayer.findViewById(R.id.lesson_buttons_wrapper).getVisibility());
        Menu menu = menu(ownPrayer);
        assertTrue(menu.findItem(R.id.action_edit).isVisible());
        assertTrue(menu.findItem(R.id.action_delete).isVisible());
        assertFalse(menu.findItem(R.id.action_flag).isVisible());

        // The author marks item 607 claimed, so it can be seen as claimed by another member below.
        SharedItemDetailActivity ownItem = open(SharedItemDetailActivity.class, 607, "shared_item");
        ownItem.findViewById(R.id.content_button).performClick();
        waitFor(() -> n(serve(402).get("it_is_finished")) == 1);
        signIn("grace@example.com", "grace123");
        long needId = postNeed("Stack the chairs");
        ServeDetailActivity ownNeed = open(ServeDetailActivity.class, needId, "serve");
        // A third account posts a need and marks it done, so it can be seen as completed by
        // another member.
        ownNeed.findViewById(R.id.content_button).performClick();
        waitFor(() -> ownNeed.getString(R.string.serve_marked_done).equals(ShadowToast.getTextOfLatestToast()));

        signIn("sara@example.com", "sara123");
        SharedItemDetailActivity claimed = open(SharedItemDetailActivity.class, 607, "shared_item");
        // A claimed item shows no button to other members, only the claimed subtitle.
        assertEquals(View.INVISIBLE, claimed.findViewById(R.id.content_button).getVisibility());
        assertEquals(claimed.getString(R.string.shared_item_claimed), text(claimed, R.id.content_subtitle));
        ServeDetailActivity done = open(ServeDetailActivity.class, needId, "serve");
        assertEquals(View.INVISIBLE, done.findViewById(R.id.content_button).getVisibility());
        assertEquals(done.getString(R.string.need_completed), text(done, R.id.content_subtitle));
        menu = menu(done);
        // A completed need still lets other members flag it, but never edit it.
        assertTrue(menu.findItem(R.id.action_flag).isVisible());
        assertFalse(menu.findItem(R.id.action_edit).isVisible());
        // The author returns item 607 to available, as it was when the test began.
        signIn("tom@example.com", "tom123");
        ownItem.findViewById(R.id.content_button).performClick();
        waitFor(() -> n(serve(402).get("it_is_finished")) == 0);
    }

    /** A post that is gone reports it: praying for it toasts and allows a retry; a detail that cannot load closes. */
    @Test
    public void aPostThatIsGoneReportsTheFailure() {
        signIn("tom@example.com", "tom123");
        // The prayer is posted by one member and opened by another, so Pray now is offered.
        long id = post("Pray for the move");
        signIn("sara@example.com", "sara123");
        PrayerDetailActivity detail = open(PrayerDetailActivity.class, id, "prayer");
        View pray = detail.findViewById(R.id.content_button);
        waitFor(() -> pray.getVisibility() == View.VISIBLE);
        signIn("tom@example.com", "tom123");
        // The post is deleted directly by its author behind the open screen, so the screen still
        // holds content that no longer exists.
        run(new DeleteContentTask(BaseApplication.getCurrentAccount(), BaseApplication.getCurrentAccount(),
                ((BaseDetailActivity) detail).getContent()), BaseApplication.getServer());
        signIn("sara@example.com", "sara123");
        // Praying for the deleted post fails with the server error toast.
        pray.performClick();
        waitFor(() -> detail.getString(R.string.server_could_not_be_reached).equals(ShadowToast.getTextOfLatestToast()));
        // The button stays enabled with its original text, so the member can try again.
        assertTrue(pray.isEnabled());
        assertEquals("Pray now", ((TextView) pray).getText().toString());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrayerDetailActivity.class);
        intent.putExtra("extra_location_id", 1);
        intent.putExtra("extra_model_name", "church");
        // The detail is opened for an assignment id the test expects not to exist.
        intent.putExtra("extra_assignment_id", 999999L);
        intent.putExtra("extra_content_type", "prayer");
        PrayerDetailActivity gone = Robolectric.buildActivity(PrayerDetailActivity.class, intent).setup().get();
        // A detail that cannot load its assignment closes itself after a failure toast.
        waitFor(gone::isFinishing);
        assertEquals(gone.getString(R.string.get_content_assignment_failure), ShadowToast.getTextOfLatestToast());
    }

    private static View card(ListView list, long assignmentId) {
        // Searches the adapter for the Assignment with this id; a missing card fails the test.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Assignment && ((Assignment) item).getId() == assignmentId) {
                // getView with no view to reuse builds a new row bound to the item, not one of the
                // list's visible children.
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError("no card for " + assignmentId);
    }

    /** A detail screen with the extras the feed passes (openAssignmentDetail). */
    private static <T extends Activity> T open(Class<T> type, long assignmentId, String contentType) {
        // These four extras are what the detail screens read to find the assignment: location, its
        // model name, the assignment id and the content type.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("extra_location_id", 1);
        intent.putExtra("extra_model_name", "church");
        intent.putExtra("extra_assignment_id", assignmentId);
        intent.putExtra("extra_content_type", contentType);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Waiting for a non-empty title means callers get the screen after its content has loaded.
        waitFor(() -> ((TextView) activity.findViewById(R.id.content_title)).length() > 0);
        return activity;
    }

    /** The options menu as the action bar builds it, activity and fragment items together. */
    private static Menu menu(Activity activity) {
        // onCreatePanelMenu fills the menu from the activity and its fragments; onPreparePanel
        // then applies the visibility the current content sets.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private static void tapMenu(Activity activity, int id) {
        Menu menu = menu(activity);
        // Tapping an item that is hidden fails here rather than running an action the member could
        // not reach.
        assertTrue(menu.findItem(id).isVisible());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
        // Idling runs whatever the item posted, such as showing a dialog or starting a form.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        // Reads the text of a TextView on the activity as a plain String.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Server values may arrive as numbers or numeric strings, so both parse through toString: "12"
     * and 12 give 12, null gives 0 and non-numeric text throws.
     */
    private static long n(Object o) {
        return o == null ? 0 : Long.parseLong(o.toString());
    }
}
