/*
 * End-to-end tests of the teaching screens under Robolectric: the detail screen opened from the
 * feed or directly, its outline and note fragments, note saving and deletion against the test
 * server, playback in the streaming screen, phone-call interruption, and the series and search
 * lists. Each test signs in, then builds activities and follows the intents one screen starts into
 * the next. lastOpened keeps the latest detail screen so play and stream can read what it started.
 * server.items lists what the server holds per kind, so tests compare counts and fields before and
 * after. Fragments and loads finish on the main looper, so steps are followed by idle or waitFor.
 */
package org.mivaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivaro.activity.LessonDetailActivity;
import org.mivaro.activity.LessonSearchActivity;
import org.mivaro.activity.LessonSeriesActivity;
import org.mivaro.activity.MainFeedActivity;
import org.mivaro.activity.MyNotesActivity;
import org.mivaro.activity.StreamingLessonActivity;
import org.mivaro.content.Assignment;
import org.mivaro.content.LessonAssignment;
import org.mivaro.fragment.LessonNoteFragment;
import org.mivaro.fragment.LessonOutlineFragment;
import org.mivaro.persistence.DAOFactory;
import org.mivaro.task.AddLessonNoteTask;
import org.mivaro.task.DeleteLessonNoteTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.widget.MyNotesView;
import org.mivaro.widget.TextureVideoView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.table.pillarbiblefellowship.R;

/** Teachings: viewing, playing, notes, series and search. */
@RunWith(RobolectricTestRunner.class)
public class LessonJobsTest extends AppTest {

    /**
     * Opens teaching 609 through its feed card, checks header row 0, the outline row and the note
     * view, then each full view as the container fragment.
     */
    @Test
    public void aTeachingOpensFromTheFeedWithItsOutlineAndNote() {
        signIn("tom@example.com", "tom123");
        // With live false the search skips any live card for the same assignment, and it returns
        // only once the note has loaded.
        LessonDetailActivity detail = openFromFeed(609, false);
        MyNotesView notes = notesOf(detail);

        View header = header(detail, 0);
        assertEquals("Freedom in Christ", text(header, R.id.content_title));
        assertTrue(text(header, R.id.content_text).startsWith("Galatians 5:1-15"));
        assertEquals("by Pastor John Reed", text(header, R.id.lesson_speaker));
        assertEquals("Walking in the Spirit", text(header, R.id.lesson_series_title));
        assertEquals(View.VISIBLE, header.findViewById(R.id.lesson_watch).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.lesson_listen).getVisibility());
        View outline = header(detail, 1);
        assertTrue(text(outline, R.id.outline).contains("Stand firm"));
        assertTrue(text(notes, R.id.note).startsWith("Freedom is for serving others"));
        // the note and its date show, also while the full-note link stays hidden
        for (View shown = notes.findViewById(R.id.note); shown != notes; shown = (View) shown.getParent()) {
            // Walking up from the note checks every ancestor, since a hidden parent would hide the
            // note while the note's own visibility still reads VISIBLE.
            assertEquals(View.VISIBLE, shown.getVisibility());
        }
        assertEquals(View.VISIBLE, notes.findViewById(R.id.updated_on).getVisibility());

        // the full outline, then back, then the full note
        outline.findViewById(R.id.view_full_outline_wrapper).performClick();
        // The click swaps the container fragment through a transaction, which only runs once the
        // main looper is idled.
        idle();
        assertTrue(detail.getFragmentManager().findFragmentById(R.id.container) instanceof LessonOutlineFragment);
        assertTrue(text(detail.findViewById(R.id.container), R.id.outline).contains("Serve one another in love"));
        // Popping restores the detail fragment, so notesOf is called again below instead of
        // reusing notes, whose view may have been rebuilt.
        detail.getFragmentManager().popBackStackImmediate();
        notesOf(detail).findViewById(R.id.view_full_note_wrapper).performClick();
        idle();
        assertTrue(detail.getFragmentManager().findFragmentById(R.id.container) instanceof LessonNoteFragment);
        assertTrue(text(detail.findViewById(R.id.container), R.id.note).startsWith("Freedom is for serving others"));
    }

    /**
     * Starts a note from the outline, checks that blank text is refused locally, then saves one
     * and checks what the server received; finally deletes the sent note so later tests see the
     * server unchanged.
     */
    @Test
    public void notesStartFromTheOutlineWhenAskedAndReachTheServer() {
        signIn("sara@example.com", "sara123");
        LessonDetailActivity detail = openLesson(610, 512);
        MyNotesView notes = notesOf(detail);
        // Counting first lets the test find its own note at index before, and proves the blank
        // save sent nothing.
        int before = server.items("note").size();

        notes.findViewById(R.id.take_notes_button).performClick();
        idle();
        // The take-notes button asks whether to start from the outline; accepting opens the editor
        // holding the outline text.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        EditText editor = (EditText) detail.findViewById(R.id.note);
        assertTrue(editor.getText().toString().startsWith("## The Fruit of the Spirit"));

        // an empty note is refused and nothing is sent
        editor.setText("  ");
        // Whitespace-only text counts as empty: the done button shows a toast and nothing reaches
        // the server.
        detail.findViewById(R.id.done_button).performClick();
        assertEquals(string(R.string.note_must_not_be_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.items("note").size());

        editor.setText("## Fruit\n\nPatience grows slowly.");
        detail.findViewById(R.id.done_button).performClick();
        // The done button leaves the screen only after the save finishes, so its absence marks the
        // end of the send.
        waitFor(() -> detail.findViewById(R.id.done_button) == null);
        assertEquals(string(R.string.note_saved), ShadowToast.getTextOfLatestToast());
        MyNotesView after = notesOf(detail);
        // The test relies on the server appending notes, so index before is the one just sent.
        Map<String, Object> sent = server.items("note").get(before);
        try {
            assertEquals("## Fruit\n\nPatience grows slowly.", sent.get("note"));
            assertEquals(103L, ((Number) sent.get("member_id")).longValue());
            assertEquals(512L, ((Number) sent.get("lesson_id")).longValue());
            // After a successful send no copy of the note is left in the local note store for
            // lesson 512.
            assertNull(DAOFactory.createLessonNoteDAO().getLessonNote(512));
            waitFor(() -> text(after, R.id.note).contains("Patience grows slowly."));
        } finally {
            // Deletes by the id the server assigned, and runs even when an assertion above fails.
            run(new DeleteLessonNoteTask(BaseApplication.getCurrentShareLocation(), 512, ((Number) sent.get("id")).longValue()));
        }
    }

    /**
     * Adds a note for lesson 511, opens My Notes from the feed's drawer, opens the note with a tap
     * and deletes it with a long press.
     */
    @Test
    public void myNotesFromTheDrawerOpenAndDelete() {
        signIn("sara@example.com", "sara123");
        // The note is added before the feed is built, so My Notes has exactly one entry to load.
        run(new AddLessonNoteTask(BaseApplication.getCurrentShareLocation(), 511, -1, "Stand firm in freedom"));
        MainFeedActivity feed = Robolectric.buildActivity(MainFeedActivity.class).setup().get();
        feed.findViewById(R.id.my_notes).performClick();
        MyNotesActivity myNotes = follow(feed, MyNotesActivity.class);
        ListView list = (ListView) myNotes.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Freedom in Christ", text(row, R.id.lesson_title));
        assertEquals("by Pastor John Reed", text(row, R.id.lesson_speaker));

        // a tap opens the teaching straight into the note
        list.performItemClick(row, 0, 0);
        // The tap starts the detail screen straight into the note editor; the done button
        // appearing shows the editor is up.
        LessonDetailActivity detail = follow(myNotes, LessonDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.done_button) != null);
        assertEquals("Stand firm in freedom", ((EditText) detail.findViewById(R.id.note)).getText().toString());

        // a long press deletes it
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion finishes asynchronously; its toast marks completion before the list and the
        // empty view are checked.
        waitFor(() -> string(R.string.note_deleted).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, myNotes.findViewById(R.id.empty_notes_view).getVisibility());
        // No note of this member remains on the server, so the test leaves no data behind.
        assertTrue(server.items("note").stream().noneMatch(n -> ((Number) n.get("member_id")).longValue() == 103));
    }

    /**
     * Watching lesson 511 shows the embedded player wrapper with the texture view gone; listening
     * to lesson 512 plays the audio in the texture view with the default image shown in place of
     * video.
     */
    @Test
    public void aYouTubeTeachingPlaysInThePlayerAndOthersInTheVideoView() {
        signIn("tom@example.com", "tom123");
        // Row 0 is the teaching row; the watch click starts the streaming screen, read back
        // through lastOpened, which openLesson set.
        header(openLesson(609, 511), 0).findViewById(R.id.lesson_watch).performClick();
        ActivityController<StreamingLessonActivity> youTube = stream(lastOpened);
        try {
            waitFor(() -> youTube.get().findViewById(R.id.youtube_video_wrapper).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, youTube.get().findViewById(R.id.texture_video_view).getVisibility());
        } finally {
            // Destroying in finally ends the screen even if a wait above fails.
            youTube.destroy();
        }

        header(openLesson(610, 512), 0).findViewById(R.id.lesson_listen).performClick();
        // play registers the address with the shadow media player before the screen starts, so the
        // player can prepare it.
        ActivityController<StreamingLessonActivity> listen = play(lastOpened, "https://media.example.org/cedar/fruit.mp3");
        try {
            TextureVideoView video = (TextureVideoView) listen.get().findViewById(R.id.texture_video_view);
            assertTrue(video.isPlaying());
            assertEquals(View.VISIBLE, listen.get().findViewById(R.id.default_image).getVisibility());
        } finally {
            listen.destroy();
        }
    }

    /**
     * Gives lesson 512 a live stream running from an hour before now to an hour after, then checks
     * the live badge and the choice dialog: the negative button plays the archive, the positive
     * one the live video.
     */
    @Test
    public void aLiveTeachingWithAnArchiveAsksWhichStreamToPlay() {
        signIn("tom@example.com", "tom123");
        // The test edits this server map in place so later requests carry the live stream; the
        // outer finally removes the key again.
        Map<String, Object> lesson = server.items("lesson").stream().filter(l -> ((Number) l.get("id")).longValue() == 512).findFirst().get();
        // Seconds, not milliseconds: with now 10000 the window runs from 6400 to 13600, so the
        // stream counts as live.
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> live = new HashMap<>();
        live.put("id", 1);
        live.put("title", "Sunday live");
        live.put("video_stream_uri", "https://media.example.org/live/video.m3u8");
        live.put("audio_stream_uri", "https://media.example.org/live/audio.mp3");
        live.put("status", "live");
        live.put("start_date", now - 3600);
        live.put("end_date", now + 3600);
        lesson.put("live_stream", Arrays.asList(live));
        try {
            LessonDetailActivity detail = openFromFeed(610, true);
            // openFromFeed is static and leaves lastOpened alone, so it is set here for the intent
            // lookups below.
            lastOpened = detail;
            View header = header(detail, 0);
            assertEquals(View.VISIBLE, header.findViewById(R.id.lesson_live_now).getVisibility());
            header.findViewById(R.id.lesson_watch).performClick();
            idle();
            AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Watch Live", choice.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            // Both extras are read with true as the default, so reading false proves the archive
            // choice set them explicitly.
            Intent recorded = shadowOf(lastOpened).getNextStartedActivity();
            assertFalse(recorded.getBooleanExtra("extra_is_live", true));
            assertFalse(recorded.getBooleanExtra("extra_is_audio_only", true));

            header.findViewById(R.id.lesson_watch).performClick();
            idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // play reads the next intent the detail screen started, the one from the positive
            // button.
            ActivityController<StreamingLessonActivity> stream = play(lastOpened, "https://media.example.org/live/video.m3u8");
            try {
                assertTrue(stream.getIntent().getBooleanExtra("extra_is_live", false));
                assertTrue(((TextureVideoView) stream.get().findViewById(R.id.texture_video_view)).isPlaying());
            } finally {
                stream.destroy();
            }
        } finally {
            lesson.remove("live_stream");
        }
    }

    /**
     * Two ringing-then-idle cycles each pause and resume playback, and a pause made by the member
     * survives a call ending.
     */
    @Test
    public void aPhoneCallPausesPlaybackAndItsEndResumesIt() {
        signIn("sara@example.com", "sara123");
        header(openLesson(610, 512), 0).findViewById(R.id.lesson_listen).performClick();
        ActivityController<StreamingLessonActivity> stream = play(lastOpened, "https://media.example.org/cedar/fruit.mp3");
        try {
            TextureVideoView video = (TextureVideoView) stream.get().findViewById(R.id.texture_video_view);
            TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            // the call screen covers the teaching and leaves it again; every call after that works alike
            for (int call = 0; call < 2; call++) {
                // Ringing alone must stop playback at once, before the activity itself is paused.
                shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
                assertFalse(video.isPlaying());
                stream.pause();
                shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
                // This must still hold on the second pass, so a listener lost or doubled after one
                // call fails here.
                stream.resume();
                assertTrue(video.isPlaying());
            }
            // a teaching paused by the member stays paused after a call
            video.pause();
            // Offhook then idle is a call answered and ended; since the member paused first,
            // playback stays off.
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
            assertFalse(video.isPlaying());
        } finally {
            stream.destroy();
        }
    }

    /**
     * Opens the series from a teaching, checks its two teachings and that a tap passes assignment
     * 609, then runs two searches and checks the teachings and series tabs.
     */
    @Test
    public void aSeriesAndTheSearchTabsListTheTeachings() {
        signIn("tom@example.com", "tom123");
        LessonDetailActivity detail = openLesson(610, 512);
        header(detail, 0).findViewById(R.id.lesson_series_title).performClick();
        LessonSeriesActivity series = follow(detail, LessonSeriesActivity.class);
        assertEquals("Walking in the Spirit", series.getTitle().toString());
        ListView lessons = (ListView) series.findViewById(R.id.lesson_series_list_view);
        waitFor(() -> lessons.getAdapter().getCount() == 2);
        // Position 1 holds teaching 609, which is why the click at position 1 below expects that
        // assignment id.
        assertEquals("Freedom in Christ", text(lessons.getAdapter().getView(1, null, lessons), R.id.lesson_title));
        lessons.performItemClick(null, 1, 0);
        assertEquals(609, shadowOf(series).getNextStartedActivity().getLongExtra("extra_assignment_id", 0));

        // the search box sends its query to the screen as a search intent
        ActivityController<LessonSearchActivity> search = Robolectric.buildActivity(LessonSearchActivity.class).setup();
        // newIntent delivers the search intent to the running screen, as the search box would.
        search.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", "default_search"));
        ListView teachings = searchList(search.get(), 0);
        waitFor(() -> teachings.getAdapter() != null && teachings.getAdapter().getCount() == 3);
        assertEquals("The Fruit of the Spirit", text(teachings.getAdapter().getView(1, null, teachings), R.id.lesson_title));
        search.get().findViewById(R.id.series_tab).performClick();
        ListView seriesList = searchList(search.get(), 1);
        assertEquals("Walking in the Spirit", text(seriesList.getAdapter().getView(1, null, seriesList), R.id.lesson_series_title));

        search.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", "Fruit"));
        // The same list view as before is polled, so the screen must refresh the existing tab
        // rather than replace it.
        waitFor(() -> teachings.getAdapter().getCount() == 2);
        assertEquals("The Fruit of the Spirit", text(teachings.getAdapter().getView(1, null, teachings), R.id.lesson_title));
    }

    // ------------------------------------------------------------------------------------------

    private android.app.Activity lastOpened;

    /** Taps the teaching's card in the main feed, once the feed shows it (live, if asked), and waits for its note. */
    private static LessonDetailActivity openFromFeed(long assignmentId, boolean live) {
        // setup runs the full create, start and resume cycle, so the feed begins loading.
        MainFeedActivity feed = Robolectric.buildActivity(MainFeedActivity.class).setup().get();
        ListView list = (ListView) feed.findViewById(R.id.stream_list);
        // A one-element array lets the lambda record the position, since a captured local must be
        // effectively final.
        int[] position = {-1};
        waitFor(() -> {
            ListAdapter adapter = list.getAdapter();
            // The adapter is null until the first page arrives, which the loop condition guards.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                // Matching isLive keeps a live card and an archived card for the same assignment
                // apart.
                if (item instanceof LessonAssignment && ((Assignment) item).getId() == assignmentId && ((LessonAssignment) item).isLive() == live) {
                    position[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Builds a fresh row for the found position and clicks its content text, which starts the
        // detail screen.
        list.getAdapter().getView(position[0], null, list).findViewById(R.id.row_main_feed_content_text).performClick();
        LessonDetailActivity detail = follow(feed, LessonDetailActivity.class);
        // Waiting for the note here means callers can read the notes view without another wait.
        notesOf(detail);
        return detail;
    }

    /** Opens a teaching with the extras the feed passes and waits for its note to load. */
    private LessonDetailActivity openLesson(long assignmentId, long lessonId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonDetailActivity.class);
        // The extras match what a feed tap passes, so the screen loads as it does in openFromFeed.
        intent.putExtra("extra_location_id", 1);
        intent.putExtra("extra_model_name", "church");
        intent.putExtra("extra_assignment_id", assignmentId);
        intent.putExtra("extra_content_id", lessonId);
        intent.putExtra("extra_content_type", "lesson");
        LessonDetailActivity detail = Robolectric.buildActivity(LessonDetailActivity.class, intent).setup().get();
        notesOf(detail);
        // Recorded so play and stream can find the intents this screen starts.
        lastOpened = detail;
        return detail;
    }

    private static MyNotesView notesOf(LessonDetailActivity detail) {
        // Ready only when the container shows the detail fragment, its notes view exists and its
        // note has loaded; the earlier checks guard the casts and calls after them.
        waitFor(() -> {
            android.app.Fragment shown = detail.getFragmentManager().findFragmentById(R.id.container);
            return shown instanceof LessonDetailActivity.LessonDetailFragment
                    && ((LessonDetailActivity.LessonDetailFragment) shown).getMyNotesView() != null
                    && ((LessonDetailActivity.LessonDetailFragment) shown).getMyNotesView().getLessonNote() != null;
        });
        // Looked up again after the wait because the fragment found inside the lambda can't be
        // passed out of it.
        return ((LessonDetailActivity.LessonDetailFragment) detail.getFragmentManager().findFragmentById(R.id.container)).getMyNotesView();
    }

    /** The header rows of the teaching's list: 0 the teaching, 1 the outline, 2 my notes. */
    private static View header(LessonDetailActivity detail, int position) {
        ListView list = (ListView) detail.findViewById(R.id.comments_list);
        // A null convert view makes the adapter build a fresh row on each call, so repeated calls
        // can return different views for one position.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Launches the streaming screen the given one started, with a playable medium at the address,
     * and gives the video view its surface as drawing it would.
     */
    private static ActivityController<StreamingLessonActivity> play(android.app.Activity from, String address) {
        Context context = RuntimeEnvironment.getApplication();
        // MediaInfo(60000, 0) gives the medium a 60000 ms duration and no preparation delay, so
        // the shadow player can open the address.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(address)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<StreamingLessonActivity> stream = stream(from);
        // The progress view showing means the screen has started setting up playback.
        waitFor(() -> stream.get().findViewById(R.id.video_progress).getVisibility() == View.VISIBLE);
        ((TextureVideoView) stream.get().findViewById(R.id.texture_video_view)).onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 200);
        // SurfaceTexture(0) has just given the view a 320 by 200 surface; idling lets the player
        // prepare and start, so callers find it playing.
        idle();
        return stream;
    }

    /** The streaming screen the given one started; the caller destroys it, which ends its call listening. */
    private static ActivityController<StreamingLessonActivity> stream(android.app.Activity from) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be read
        // only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(StreamingLessonActivity.class.getName(), next.getComponent().getClassName());
        // Building from the recorded intent gives the screen exactly the extras its caller set.
        return Robolectric.buildActivity(StreamingLessonActivity.class, next).setup();
    }

    private static ListView searchList(LessonSearchActivity search, int tab) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) search.findViewById(R.id.pager);
        // Both tab pages must exist before a child index can be used.
        waitFor(() -> pager.getChildCount() == 2);
        idle();
        // Child order is taken as tab order: 0 teachings, 1 series.
        return (ListView) pager.getChildAt(tab).findViewById(android.R.id.list);
    }

    private static String text(View parent, int id) {
        // A missing id or a view that is not a TextView throws here, which fails the test.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void idle() {
        // Runs every task queued on the main looper, including fragment transactions and posted
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
