/*
 * Drives each add and edit form (prayer, topic, need, shared item) through its real widgets,
 * dialogs and fragments under Robolectric, then checks the records the server holds and that the
 * feed or detail screen shows the saved text. Each test signs in, builds the activity, taps views
 * and sets text. It must flush the main looper with idle() or run pending fragment transactions
 * before reading any dialog or fragment that a tap created, or those lookups find nothing or an
 * older dialog. Results are read back through server.items: last picks the newest record of a
 * kind, and assignmentOf and locationsOf join assignments to content by content_id. Activity
 * results are passed back by hand with receiveResult so the calling screen can refresh.
 */
package org.mivaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivaro.activity.AddEditPrayerActivity;
import org.mivaro.activity.AddEditServeActivity;
import org.mivaro.activity.AddEditSharedItemActivity;
import org.mivaro.activity.AddEditTopicActivity;
import org.mivaro.activity.MainFeedActivity;
import org.mivaro.activity.PrayerDetailActivity;
import org.mivaro.activity.ServeDetailActivity;
import org.mivaro.activity.SharedItemDetailActivity;
import org.mivaro.activity.TopicDetailActivity;
import org.mivaro.content.Assignment;
import org.mivaro.content.Prayer;
import org.mivaro.content.Serve;
import org.mivaro.content.SharedItemCategory;
import org.mivaro.content.Task;
import org.mivaro.task.AddEditPrayerTask;
import org.mivaro.task.AddEditServeTask;
import org.mivaro.utils.BaseApplication;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.table.pillarbiblefellowship.R;

/** The add and edit forms. */
@RunWith(RobolectricTestRunner.class)
public class FormJobsTest extends AppTest {

    @Test
    public void prayerFromTheFeedGoesToTheChosenLocationsAndShowsInTheFeedAndItsDetail() {
        // Signs in with the first test account; the post-to chooser below lists this account's
        // locations.
        signIn("tom@example.com", "tom123");
        // The location list fills after sign-in, and the chooser assertion expects exactly these
        // three entries, so the test waits for all of them.
        waitFor(() -> BaseApplication.getShareLocations().size() == 3);
        MainFeedActivity feed = Robolectric.buildActivity(MainFeedActivity.class).setup().get();
        // The add button is tapped only after the feed reports its action bar enabled.
        waitFor(feed::isActionBarEnabled);
        feed.findViewById(R.id.add_content_button).performClick();
        // Item 0 of the add-content chooser starts the prayer form. The started intent is kept so
        // the form's result can be delivered back to the feed later.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent started = shadowOf(feed).getNextStartedActivity();
        AddEditPrayerActivity form = Robolectric.buildActivity(AddEditPrayerActivity.class, started).setup().get();

        // With an empty description the form refuses to submit.
        assertFalse(form.findViewById(R.id.submit_button).isEnabled());
        ((EditText) form.findViewById(R.id.prayer_description)).setText("Thank God for the new roof");
        // The stored record is later expected to have praise set to 1, and no other step in this
        // test touches praise, so this tap is the one that sets it.
        form.findViewById(R.id.right).performClick();
        form.findViewById(R.id.prayer_additional_options).performClick();
        // The options dialog is created on the looper; without idle, getLatestAlertDialog would
        // not return it yet.
        idle();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        ((Switch) options.findViewById(R.id.prayer_anonymous_switch)).performClick();
        ((Switch) options.findViewById(R.id.prayer_urgent_switch)).performClick();
        // Expiration is switched on first so that the date field below takes part.
        options.findViewById(R.id.button_has_expiration).performClick();
        // The date is picked in the date picker: today is offered, ten days on is taken.
        options.findViewById(R.id.expiration_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar handles month rollover, so on the 25th of a 30-day month the picked day becomes
        // the 5th of the next month.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 10);
        picker.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Confirming the picker writes the date into the options dialog, and the options' positive
        // button then applies all choices to the form.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        options.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Post to: the church, its campus and Tom's group are offered; church and group are chosen.
        form.findViewById(R.id.prayer_post_to).performClick();
        idle();
        // The chooser's list is not exposed through an id, so find walks the dialog's decor view
        // for the first ListView.
        ListView locations = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class);
        assertEquals("[Cedar Hill Church, Downtown Campus, Young Adults]", names(locations));
        // Row 0, the current location, starts checked. Tapping row 2 adds the third entry, which
        // is why the label reads "2 locations" and two assignments are stored.
        check(locations, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Post to: 2 locations", ((TextView) form.findViewById(R.id.prayer_post_to)).getText().toString());
        form.findViewById(R.id.submit_button).performClick();
        // Submitting runs in the background, and the form finishes once the save has succeeded.
        waitFor(form::isFinishing);

        assertEquals("Your prayer was posted.", ShadowToast.getTextOfLatestToast());
        Map<String, Object> prayer = last("prayer");
        assertEquals("Thank God for the new roof", prayer.get("prayer"));
        // The three flags are joined into one string so that a single assertion covers them all;
        // each one must be stored as 1.
        assertEquals("1 1 1", prayer.get("praise") + " " + prayer.get("anonymous") + " " + prayer.get("urgent"));
        // The expiration is stored in seconds at local midnight of the picked day. A three-field
        // GregorianCalendar is midnight in the default zone, and the division turns milliseconds
        // into seconds. A pick made at 15:00 still stores that day's 00:00.
        assertEquals(new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).getTimeInMillis() / 1000,
                ((Number) prayer.get("expiration_date")).longValue());
        // One assignment is expected per chosen location, rendered as "model model_id".
        assertEquals("[church 1, group 21]", locationsOf(prayer));

        // The form's result code and intent are handed to the feed as if the form had returned, so
        // the feed refreshes before the card is looked up.
        shadowOf(feed).receiveResult(started, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // Taps the card whose content text contains the prayer and returns that card's assignment.
        Assignment posted = openFromFeed(feed, "Thank God for the new roof");
        PrayerDetailActivity detail = follow(feed, PrayerDetailActivity.class);
        waitFor(() -> text(detail, R.id.content_title).contains("new roof"));
        // The detail screen is opened for the same assignment the feed card held.
        assertEquals(posted.getId(), detail.getIntent().getLongExtra("extra_assignment_id", 0));
    }

    @Test
    public void prayerEditedFromItsDetailIsUpdatedThere() {
        signIn("tom@example.com", "tom123");
        // The prayer is created directly through the task rather than the form, with urgent set
        // and an expiration 30 days ahead. This gives the edit form known values to prefill.
        Prayer own = new Prayer();
        own.setPrayer("Pray for my aunt in hospital.");
        own.setUrgent(true);
        Calendar expires = new GregorianCalendar();
        expires.add(Calendar.DAY_OF_MONTH, 30);
        own.setExpirationDate(expires.getTimeInMillis());
        // Posts to the current location only.
        run(new AddEditPrayerTask(BaseApplication.getCurrentAccount(), Collections.singletonList(BaseApplication.getCurrentShareLocation()), null, own));
        // The just-created prayer is the newest by modified_date, so last returns it.
        long assignmentId = assignmentOf("prayer", last("prayer"));
        PrayerDetailActivity detail = Robolectric.buildActivity(PrayerDetailActivity.class, detailIntent(PrayerDetailActivity.class, "prayer", assignmentId)).setup().get();
        waitFor(() -> text(detail, R.id.content_title).contains("hospital"));
        // The menu is built by hand, and the create then prepare calls mirror the order the
        // framework uses, so the edit item's visibility reflects the prepare step.
        RoboMenu menu = new RoboMenu(detail);
        detail.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
        detail.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertTrue(menu.findItem(R.id.action_edit).isVisible());
        // Selecting edit starts the form, and that intent is captured to build it.
        detail.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_edit));
        Intent started = shadowOf(detail).getNextStartedActivity();
        AddEditPrayerActivity form = Robolectric.buildActivity(AddEditPrayerActivity.class, started).setup().get();

        EditText text = (EditText) form.findViewById(R.id.prayer_description);
        // The form loads the prayer asynchronously, so the description is polled until the stored
        // text appears.
        waitFor(() -> text.getText().toString().contains("hospital"));
        assertEquals("Edit prayer", form.getTitle().toString());
        // When editing, the post-to row is hidden, so the locations of an existing prayer cannot
        // be changed here.
        assertEquals(View.GONE, form.findViewById(R.id.prayer_post_to).getVisibility());
        form.findViewById(R.id.prayer_additional_options).performClick();
        idle();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((Switch) options.findViewById(R.id.prayer_urgent_switch)).isChecked());
        // the prayer's own expiration shows, not today
        assertEquals(new SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(expires.getTime()), ((TextView) options.findViewById(R.id.expiration_date)).getText().toString());
        ((Switch) options.findViewById(R.id.prayer_urgent_switch)).performClick();
        options.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        text.setText("Pray for my aunt, who is home again.");
        form.findViewById(R.id.submit_button).performClick();
        waitFor(form::isFinishing);

        assertEquals("Your prayer was updated.", ShadowToast.getTextOfLatestToast());
        Map<String, Object> prayer = last("prayer");
        assertEquals("Pray for my aunt, who is home again.", prayer.get("prayer"));
        // After the toggle, urgent is stored as 0.
        assertEquals(0L, ((Number) prayer.get("urgent")).longValue());
        // Delivering the form's result lets the detail screen reload and show the new text.
        shadowOf(detail).receiveResult(started, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitFor(() -> text(detail, R.id.content_title).contains("home again"));
    }

    @Test
    public void topicWithItsCategoryIsAddedThenEdited() {
        signIn("tom@example.com", "tom123");
        AddEditTopicActivity form = Robolectric.buildActivity(AddEditTopicActivity.class).setup().get();
        // Until a category is chosen, the label shows this placeholder; its appearance means the
        // form has finished setting up.
        waitFor(() -> text(form, R.id.topic_select_category).equals("Choose a category"));
        ((EditText) form.findViewById(R.id.topic_subject)).setText("Youth camp");
        ((EditText) form.findViewById(R.id.topic_body)).setText("Which lake should we go to?");
        // Tapping category index 0 is expected to give the label and the stored id checked below.
        chooseTopicCategory(form, 0);
        idle();
        assertEquals("Bible questions", text(form, R.id.topic_select_category));
        form.findViewById(R.id.submit_button).performClick();
        waitFor(form::isFinishing);
        assertEquals("Your topic was posted.", ShadowToast.getTextOfLatestToast());
        Map<String, Object> topic = last("topic");
        // Subject and category id are joined and checked together; the id is whatever the server
        // stored for the category chosen.
        assertEquals("Youth camp / 66", topic.get("subject") + " / " + topic.get("topic_category_id"));
        long assignmentId = assignmentOf("topic", topic);
        // The new topic's assignment must also have been added to the current location's stream.
        assertInStream(assignmentId);

        // Edit mode is entered from only the assignment id extra.
        AddEditTopicActivity edit = Robolectric.buildActivity(AddEditTopicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddEditTopicActivity.class).putExtra("extra_assignment_id", assignmentId)).setup().get();
        // Both the subject and the category load asynchronously, so the test waits for both before
        // editing.
        waitFor(() -> text(edit, R.id.topic_subject).equals("Youth camp") && text(edit, R.id.topic_select_category).equals("Bible questions"));
        assertEquals(View.GONE, edit.findViewById(R.id.topic_post_to).getVisibility());
        ((EditText) edit.findViewById(R.id.topic_subject)).setText("Youth camp in June");
        // Choosing the second category must change the stored category id.
        chooseTopicCategory(edit, 1);
        idle();
        edit.findViewById(R.id.submit_button).performClick();
        waitFor(edit::isFinishing);
        assertEquals("Your topic was updated.", ShadowToast.getTextOfLatestToast());
        topic = last("topic");
        assertEquals("Youth camp in June / 65", topic.get("subject") + " / " + topic.get("topic_category_id"));
        // The detail screen is opened with the extras the app gives it, and it must show the
        // updated subject.
        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, detailIntent(TopicDetailActivity.class, "topic", assignmentId)).setup().get();
        waitFor(() -> text(detail, R.id.content_title).contains("Youth camp in June"));
    }

    @Test
    public void needWithDetailsTasksAddressAndPhotoIsPosted() throws Exception {
        // The need and shared-item tests use a second account, whose saved address prefills the
        // address dialog.
        signIn("grace@example.com", "grace123");
        AddEditServeActivity form = Robolectric.buildActivity(AddEditServeActivity.class).setup().get();
        // The spinner hides once the form's data has loaded, and only then do the category and
        // details views work.
        waitFor(() -> form.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        ((EditText) form.findViewById(R.id.serve_title)).setText("Paint the hall");
        ((EditText) form.findViewById(R.id.serve_description)).setText("Bring brushes and old clothes.");
        form.findViewById(R.id.serve_select_category).performClick();
        // pickFirstCategory runs the pending fragment transaction so the category list exists
        // before it is tapped.
        pickFirstCategory(form);
        assertEquals("Category: Hospitality", text(form, R.id.serve_select_category));

        form.findViewById(R.id.serve_define_need_details).performClick();
        // Without this, the details fragment's pickers are not yet in the view tree and
        // findViewById returns null.
        form.getFragmentManager().executePendingTransactions();
        ((NumberPicker) form.findViewById(R.id.person_count)).setValue(2);
        ((NumberPicker) form.findViewById(R.id.on_or_by)).setValue(1);
        // done leaves the details fragment through the home item and returns to the form.
        done(form);
        assertTrue(text(form, R.id.serve_define_need_details).startsWith("I need 3 people by"));

        form.findViewById(R.id.serve_additional_options).performClick();
        form.getFragmentManager().executePendingTransactions();
        // Each call adds one task through its own dialog; two tasks are expected in the stored
        // record.
        addTask(form, "Bring ladders");
        addTask(form, "Buy paint");
        form.findViewById(R.id.serve_choose_location).performClick();
        idle();
        AlertDialog address = ShadowAlertDialog.getLatestAlertDialog();
        // The address dialog opens prefilled with the account's own address. Accepting it
        // unchanged gives the "Use my address" label and address_type "user".
        assertEquals("12 Elm Street", ((EditText) address.findViewById(R.id.street_address)).getText().toString());
        address.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Location: Use my address", text(form, R.id.serve_choose_location));
        done(form);
        // The photo is picked after returning to the form, whose preview view pickPhoto waits on.
        pickPhoto(form, R.id.serve_add_photo);

        form.findViewById(R.id.submit_button).performClick();
        waitFor(form::isFinishing);
        assertEquals("Your need was posted.", ShadowToast.getTextOfLatestToast());
        Map<String, Object> need = last("serve");
        // Several stored fields are joined in a fixed order so one assertion checks title,
        // category, count, date type, address type and street.
        assertEquals("Paint the hall 61 3 by user 12 Elm Street", need.get("title") + " " + need.get("category") + " "
                + need.get("people_needed") + " " + need.get("serve_date_type") + " " + need.get("address_type") + " " + need.get("address_1"));
        assertEquals(2, ((List<?>) need.get("tasks")).size());
        // The picked photo shows up as an image_key on the stored need.
        assertNotNull(need.get("image_key"));
        long assignmentId = assignmentOf("serve", need);
        assertInStream(assignmentId);
        ServeDetailActivity detail = Robolectric.buildActivity(ServeDetailActivity.class, detailIntent(ServeDetailActivity.class, "serve", assignmentId)).setup().get();
        waitFor(() -> text(detail, R.id.content_title).contains("Paint the hall"));
    }

    @Test
    public void needEditedWithATaskRemovedDeletesTheTaskAtTheServer() {
        signIn("grace@example.com", "grace123");
        // The need, with two tasks, is created through the task directly so that editing starts
        // from known server data.
        long assignmentId = postNeed("Set up for the Sunday lunch", "Set tables", "Make coffee");
        AddEditServeActivity form = Robolectric.buildActivity(AddEditServeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddEditServeActivity.class).putExtra("extra_assignment_id", assignmentId)).setup().get();
        waitFor(() -> text(form, R.id.serve_title).equals("Set up for the Sunday lunch"));
        // Title loading is only the first step; idle lets the remaining posted updates, such as
        // the category label, finish.
        idle();
        assertEquals("Category: Hospitality", text(form, R.id.serve_select_category));
        // A fully loaded need is complete, so submit is enabled without further input.
        assertTrue(form.findViewById(R.id.submit_button).isEnabled());
        ((EditText) form.findViewById(R.id.serve_title)).setText("Set up for the Easter lunch");
        form.findViewById(R.id.serve_additional_options).performClick();
        form.getFragmentManager().executePendingTransactions();
        // Only the first line of the location text is compared, since it holds the street; later
        // lines hold the rest of the address.
        assertEquals("100 Main Street", text(form, R.id.serve_location).split("\n")[0]);
        LinearLayout tasks = (LinearLayout) form.findViewById(R.id.serve_task_list);
        assertEquals(2, tasks.getChildCount());
        // The row order of the tasks is not assumed; the test picks whichever row reads "Make
        // coffee".
        View makeCoffee = ((TextView) tasks.getChildAt(0)).getText().toString().equals("Make coffee") ? tasks.getChildAt(0) : tasks.getChildAt(1);
        // Tapping a task row asks for confirmation, and the positive button removes it from the
        // list.
        makeCoffee.performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, tasks.getChildCount());
        // done closes the options fragment before submitting.
        done(form);
        form.findViewById(R.id.submit_button).performClick();
        waitFor(form::isFinishing);

        Map<String, Object> need = last("serve");
        assertEquals("Set up for the Easter lunch", need.get("title"));
        // The removed task must be gone from the server record, leaving only the one task checked
        // below.
        assertEquals(1, ((List<?>) need.get("tasks")).size());
        assertEquals("Set tables", ((Map<?, ?>) ((List<?>) need.get("tasks")).get(0)).get("description"));
        ServeDetailActivity detail = Robolectric.buildActivity(ServeDetailActivity.class, detailIntent(ServeDetailActivity.class, "serve", assignmentId)).setup().get();
        waitFor(() -> text(detail, R.id.content_title).contains("Easter"));
    }

    @Test
    public void sharedItemWithCategoryAddressAndPhotoIsPostedThenEdited() throws Exception {
        signIn("tom@example.com", "tom123");
        AddEditSharedItemActivity form = Robolectric.buildActivity(AddEditSharedItemActivity.class).setup().get();
        // Waits for the form's data to load, as the need form does.
        waitFor(() -> form.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        ((EditText) form.findViewById(R.id.shared_item_title)).setText("Ladder");
        ((EditText) form.findViewById(R.id.shared_item_description)).setText("A tall ladder to lend.");
        form.findViewById(R.id.shared_item_select_category).performClick();
        pickFirstCategory(form);
        // The first category of the shared-item list is expected to be labelled Tools.
        assertEquals("Category: Tools", text(form, R.id.shared_item_select_category));
        pickPhoto(form, R.id.shared_item_add_photo);
        form.findViewById(R.id.shared_item_additional_options).performClick();
        form.getFragmentManager().executePendingTransactions();
        form.findViewById(R.id.shared_item_choose_location).performClick();
        idle();
        AlertDialog address = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) address.findViewById(R.id.street_address)).setText("9 Oak Lane");
        address.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        done(form);
        // This form uses its own submit button id.
        form.findViewById(R.id.shared_item_submit_button).performClick();
        waitFor(form::isFinishing);

        assertEquals("Your item was posted.", ShadowToast.getTextOfLatestToast());
        // Shared items are stored as "serve" records and told apart by serve_type_id, which is
        // checked here along with the other fields.
        Map<String, Object> item = last("serve");
        assertEquals("Ladder 2 63 by uniqueAlternate 9 Oak Lane", item.get("title") + " " + item.get("serve_type_id") + " " + item.get("category")
                + " " + item.get("serve_date_type") + " " + item.get("address_type") + " " + item.get("address_1"));
        assertNotNull(item.get("image_key"));
        long assignmentId = assignmentOf("serve", item);
        assertInStream(assignmentId);

        AddEditSharedItemActivity edit = Robolectric.buildActivity(AddEditSharedItemActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddEditSharedItemActivity.class).putExtra("extra_assignment_id", assignmentId)).setup().get();
        // Waits for both the title and the category to load before editing.
        waitFor(() -> text(edit, R.id.shared_item_title).equals("Ladder") && text(edit, R.id.shared_item_select_category).equals("Category: Tools"));
        ((EditText) edit.findViewById(R.id.shared_item_title)).setText("Long ladder");
        edit.findViewById(R.id.shared_item_submit_button).performClick();
        waitFor(edit::isFinishing);
        assertEquals("Your item was updated.", ShadowToast.getTextOfLatestToast());
        item = last("serve");
        // Editing only the title must keep the stored category and address.
        assertEquals("Long ladder 63 9 Oak Lane", item.get("title") + " " + item.get("category") + " " + item.get("address_1"));
        // The detail intent uses content type "shared_item" even though the record kind is
        // "serve".
        SharedItemDetailActivity detail = Robolectric.buildActivity(SharedItemDetailActivity.class, detailIntent(SharedItemDetailActivity.class, "shared_item", assignmentId)).setup().get();
        waitFor(() -> text(detail, R.id.content_title).contains("Long ladder"));
    }

    @Test
    public void incompleteFormsCannotBeSubmittedAndAtLeastOneLocationIsRequired() {
        signIn("tom@example.com", "tom123");
        AddEditTopicActivity topic = Robolectric.buildActivity(AddEditTopicActivity.class).setup().get();
        ((EditText) topic.findViewById(R.id.topic_subject)).setText("Only a subject");
        // With the body empty, submit stays disabled.
        assertFalse(topic.findViewById(R.id.submit_button).isEnabled());
        ((EditText) topic.findViewById(R.id.topic_body)).setText("And a post");
        assertTrue(topic.findViewById(R.id.submit_button).isEnabled());

        // Unticking the only location and confirming keeps the dialog open with a toast.
        topic.findViewById(R.id.topic_post_to).performClick();
        idle();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Row 0 is the only location and starts checked, so this tap unticks it and leaves none
        // chosen.
        check(find(chooser.getWindow().getDecorView(), ListView.class), 0);
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("A location is required.", ShadowToast.getTextOfLatestToast());
        // Confirming with no location shows the toast, keeps the chooser open and leaves the label
        // unchanged.
        assertTrue(chooser.isShowing());
        assertEquals("Post to: Cedar Hill Church", text(topic, R.id.topic_post_to));

        // A need with title, description and category but no details stays unsubmittable.
        AddEditServeActivity need = Robolectric.buildActivity(AddEditServeActivity.class).setup().get();
        waitFor(() -> need.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        ((EditText) need.findViewById(R.id.serve_title)).setText("Mow the lawn");
        ((EditText) need.findViewById(R.id.serve_description)).setText("Saturday morning");
        need.findViewById(R.id.serve_select_category).performClick();
        pickFirstCategory(need);
        // Title, description and category are not enough; the need details must still be
        // confirmed.
        assertFalse(need.findViewById(R.id.submit_button).isEnabled());
        need.findViewById(R.id.serve_define_need_details).performClick();
        need.getFragmentManager().executePendingTransactions();
        // Opening the details and leaving with their default values is enough to enable submit.
        done(need);
        assertTrue(need.findViewById(R.id.submit_button).isEnabled());
    }

    // ------------------------------------------------------------------ helpers

    /** A need with an address and tasks, posted to the church as the need form posts it. */
    private static long postNeed(String title, String... taskNames) {
        // Builds a complete need and saves it through AddEditServeTask to the current location
        // only, then returns the assignment id of the stored record.
        Serve serve = new Serve();
        serve.setTitle(title);
        serve.setDescription("Help before the church lunch.");
        serve.setPersonCount(4);
        // The date is one day ahead, in seconds: now 1,000,000 gives 1,086,400.
        serve.setDate(System.currentTimeMillis() / 1000 + 86400);
        serve.setDateType("on");
        serve.setConnectType("me");
        serve.setAddressType("uniqueAlternate");
        serve.setAddress1("100 Main Street");
        serve.setCity("Springfield");
        // Only getId is overridden, so the category carries just its id; it is the same id the
        // posted-need test stored for the first category, which the edit form shows as
        // Hospitality.
        serve.setCategoryId(new SharedItemCategory() {
            @Override
            public long getId() {
                return 61;
            }
        });
        List<Task> tasks = new ArrayList<Task>();
        // Each name becomes a Task with only a description set.
        for (String name : taskNames) {
            Task task = new Task();
            task.setDescription(name);
            tasks.add(task);
        }
        serve.setTasks(tasks);
        run(new AddEditServeTask(BaseApplication.getCurrentAccount(), Collections.singletonList(BaseApplication.getCurrentShareLocation()),
                null, serve, new ArrayList<Task>()));
        // The newest "serve" record is the one just posted.
        return assignmentOf("serve", last("serve"));
    }

    private static void idle() {
        // Runs every task queued on the main looper, including dialog creation and posted
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        // Returns an empty string when the view is missing, so polling conditions can run before a
        // fragment or layout has put the view in place.
        return view == null ? "" : view.getText().toString();
    }

    private static Map<String, Object> last(String kind) {
        List<Map<String, Object>> items = server.items(kind);
        // get(0) throws if no record of this kind exists yet.
        Map<String, Object> latest = items.get(0);
        for (Map<String, Object> item : items) {
            // Using >= lets later records win ties: with modified_date values 5, 7, 7 the third
            // record is returned.
            if (((Number) item.get("modified_date")).longValue() >= ((Number) latest.get("modified_date")).longValue()) {
                latest = item;
            }
        }
        return latest;
    }

    private static long assignmentOf(String type, Map<String, Object> content) {
        for (Map<String, Object> a : server.items("assignment")) {
            // The first assignment whose type and content_id both match is returned.
            if (type.equals(a.get("type")) && a.get("content_id").equals(content.get("id"))) {
                return ((Number) a.get("id")).longValue();
            }
        }
        // A missing assignment fails the test with the content in the message.
        throw new AssertionError("no assignment for " + content);
    }

    private static String locationsOf(Map<String, Object> content) {
        List<String> out = new ArrayList<String>();
        for (Map<String, Object> a : server.items("assignment")) {
            // Matches on content_id alone, with no type filter, and keeps the server's order.
            if (a.get("content_id").equals(content.get("id"))) {
                out.add(a.get("model") + " " + a.get("model_id"));
            }
        }
        return out.toString();
    }

    /** The form put the saved post into the current location's stream, which the feed shows. */
    private static void assertInStream(long assignmentId) {
        boolean found = false;
        for (org.mivaro.content.StreamItem item : BaseApplication.getCurrentShareLocation().getStream().getItems()) {
            // Every stream item is checked; there is no early exit.
            found |= item.getItem().getId() == assignmentId;
        }
        assertTrue(found);
    }

    /** The extras BaseActivity.openAssignmentDetail gives a detail screen. */
    private static Intent detailIntent(Class<? extends Activity> detail, String type, long assignmentId) {
        // The location is fixed to id 1 and model "church", the location every test here posts to.
        return new Intent(RuntimeEnvironment.getApplication(), detail).putExtra("extra_assignment_id", assignmentId)
                .putExtra("extra_content_type", type)
                .putExtra("extra_location_id", 1).putExtra("extra_model_name", "church");
    }

    private static String names(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter items are cast to ShareLocation, so this works only on the location
            // chooser's list.
            out.add(((org.mivaro.content.ShareLocation) list.getAdapter().getItem(i)).getName());
        }
        return out.toString();
    }

    private static void check(ListView list, int position) {
        // The adapter builds a fresh row with no recycled view, and clicking it runs the row's own
        // toggle handler.
        list.getAdapter().getView(position, null, list).performClick();
    }

    /** Taps the card of the post with the given text in the feed; returns its assignment. */
    private static Assignment openFromFeed(MainFeedActivity feed, String text) {
        ListView list = (ListView) feed.findViewById(R.id.stream_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Rows that are not an Assignment are skipped.
            if (item instanceof Assignment && ((Assignment) item).getContentText().contains(text)) {
                // The click goes to the content text inside a freshly built row, which is the view
                // that opens the detail screen.
                adapter.getView(i, null, list).findViewById(R.id.row_main_feed_content_text).performClick();
                return (Assignment) item;
            }
        }
        throw new AssertionError("not in the feed: " + text);
    }

    /** Opens the category chooser once the categories have come (until then it lists none) and taps one. */
    private static void chooseTopicCategory(Activity form, int index) {
        // Each attempt opens a new chooser. Empty ones are dismissed so the next attempt and the
        // final click use the newest dialog.
        waitFor(() -> {
            form.findViewById(R.id.topic_select_category).performClick();
            AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
            if (chooser.getListView().getAdapter().getCount() > 0) {
                return true;
            }
            chooser.dismiss();
            return false;
        });
        // Clicks the list item at index in the chooser that had entries.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    private static void pickFirstCategory(Activity form) {
        form.getFragmentManager().executePendingTransactions();
        // Clicks position 0 through the list's item-click path rather than a row view.
        shadowOf((ListView) form.findViewById(R.id.category_list)).performItemClick(0);
    }

    private static void done(Activity form) {
        // The home item makes the open fragment go back, and the pending transactions run so that
        // the form's views are current before the next lookup.
        form.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        form.getFragmentManager().executePendingTransactions();
    }

    private static void addTask(Activity form, String task) {
        form.findViewById(R.id.serve_add_task).performClick();
        // The task dialog is created on the looper, so idle is needed before reading it.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The task text goes into the first EditText in the dialog.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(task);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle lets the new task row be added to the form's list.
        idle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Searches depth-first in pre-order, so the view itself is checked before its children.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when no view of the type exists, and callers then fail on use.
        return null;
    }

    /** Taps the photo button and answers the gallery/camera chooser with a small image file. */
    private static void pickPhoto(Activity form, int buttonId) throws Exception {
        form.findViewById(buttonId).performClick();
        Intent chooser = shadowOf(form).getNextStartedActivity();
        // The photo button must start a chooser for gallery or camera.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File file = new File(form.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a 40 by 30 PNG into the app's files directory so that the result has a real
            // file to read.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the chooser with RESULT_OK and the file's URI, as if a picture had been chosen.
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The form loads the image asynchronously; the preview getting a drawable shows it was
        // read.
        waitFor(() -> ((ImageView) form.findViewById(R.id.photo)).getDrawable() != null);
    }
}
