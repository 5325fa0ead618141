/*
 * Plays a lesson's audio or video stream next to its outline, the member's notes and a paged
 * comment list. Each resume reloads the lesson assignment in the background until playback has
 * been set up. When the load finishes, the code stores the LessonAssignment, loads the note,
 * resets comment paging, fills the outline and calls playVideo. playVideo sends YouTube URLs to
 * the embedded YouTube player and every other URL, after redirect resolution, to the
 * TextureVideoView. The videoPrepared flag gates reloading and call-end behaviour, and
 * notesFullScreen ties the note editor to the video sizing in updateVideoLayout and
 * onConfigurationChanged.
 */
package org.mivaro.activity;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Account;
import org.mivaro.content.Assignment;
import org.mivaro.content.ContentType;
import org.mivaro.content.LessonAssignment;
import org.mivaro.content.LessonNote;
import org.mivaro.content.Person;
import org.mivaro.fragment.AddCommentFragment;
import org.mivaro.fragment.InsertOutlineDialogFragment;
import org.mivaro.fragment.InsertOutlineDialogFragment.OnInsertOutlineListener;
import org.mivaro.fragment.JustVisitingDrawerFragment;
import org.mivaro.fragment.LessonNoteFragment;
import org.mivaro.fragment.LessonOutlineFragment;
import org.mivaro.fragment.TakeNotesFragment;
import org.mivaro.fragment.TakeNotesFragment.OnNoteUpdatedListener;
import org.mivaro.listener.ContentHolder;
import org.mivaro.listener.OnCommentsUpdatedListener;
import org.mivaro.receiver.PhoneCallListener;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.GetContentAssignmentTask;
import org.mivaro.task.GetRedirectUrlTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.ImageLoader;
import org.mivaro.utils.Logger;
import org.mivaro.widget.CommentListView;
import org.mivaro.widget.CustomMediaController;
import org.mivaro.widget.LessonOutlineView;
import org.mivaro.widget.LessonOutlineView$LessonOutlineViewListener;
import org.mivaro.widget.MyNotesView;
import org.mivaro.widget.MyNotesView$MyNotesViewListener;
import org.mivaro.widget.TextureVideoView;

public class StreamingLessonActivity extends YouTubeBaseActivity implements FragmentManager.OnBackStackChangedListener,
        DrawerLayout.DrawerListener, NavigationDrawerFragment$NavigationDrawerCallbacks, OnInsertOutlineListener,
        OnNoteUpdatedListener, ContentHolder, OnCommentsUpdatedListener, PhoneCallListener,
        LessonOutlineView$LessonOutlineViewListener, MyNotesView$MyNotesViewListener {

    public static final String TAG = StreamingLessonActivity.class.getSimpleName();

    /**
     * Null until the assignment task completes and setTypedContent stores it; outline, notes,
     * background image and stream selection all read it afterwards.
     */
    LessonAssignment lessonAssignment;
    MediaController mediaController;
    TextureVideoView videoView;
    private YouTubePlayerView youTubePlayerView;
    private Person member;
    CommentListView commentList;
    LessonOutlineView lessonOutlineView;
    MyNotesView myNotesView;
    GetContentAssignmentTask contentTask;
    View defaultImage;

    private View contentView;
    private View progressWrapper;
    private View videoWrapper;
    private View videoProgress;

    private View commentFooter;
    private View addCommentButton;

    private long lessonAssignmentId;
    private long lessonId;
    /**
     * Playback position restored from the saved state bundle and used as the seek target once the
     * stream is prepared; it stays 0 on a fresh start.
     */
    int videoPosition;

    /**
     * Becomes true once setupVideoStream runs or the YouTube player initializes; while false,
     * every onResume fetches the assignment again.
     */
    boolean videoPrepared = false;
    /**
     * Selects the audio URLs in getStreamingUri and keeps the media controller permanently shown
     * instead of hiding it on scroll.
     */
    boolean audioOnly = false;
    /**
     * Chooses live stream URLs over archive URLs in getStreamingUri.
     */
    private boolean live = false;

    private ContentType contentType = ContentType.LESSON;

    private DrawerLayout drawerLayout;
    private NavigationDrawerFragment navigationDrawer;
    private JustVisitingDrawerFragment justVisitingDrawer;

    /**
     * Captured in onCallStarted so onCallEnded restarts playback only if it was running when the
     * call began.
     */
    private boolean wasPlaying = false;
    /**
     * True while the note editor occupies the area under a shrunken video; it keeps the action bar
     * hidden and makes updateVideoLayout compute a smaller height.
     */
    private boolean notesFullScreen = false;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing account or member falls back to a blank Person, so the member checks below
        // never see null.
        Account account = BaseApplication.getCurrentAccount();
        if (account != null && account.getMember() != null) {
            member = account.getMember();
        }
        else {
            member = new Person();
        }

        // Active members get the layout with notes and commenting; everyone else gets the visiting
        // layout.
        if (member.isActive()) {
            setContentView(R.layout.activity_streaming_lesson);
        }
        else {
            setContentView(R.layout.activity_streaming_lesson_visiting);
        }

        // Absent extras default to -1, and only a positive assignment id counts as valid.
        lessonAssignmentId = getIntent().
                getLongExtra("extra_lesson_assignment_id", -1L);
        lessonId = getIntent().getLongExtra("extra_lesson_id", -1L);
        audioOnly = getIntent().getBooleanExtra("extra_is_audio_only", false);
        live = getIntent().getBooleanExtra("extra_is_live", false);

        // finish() does not return from onCreate, so the remaining view setup below still runs
        // after the error toast.
        if (lessonAssignmentId <= 0) {
            Logger.getInstance().
                    debug(TAG, "Unassigned lesson assignment id. Value : " + lessonAssignmentId);
            showAssignmentError();
            finish();
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The position written in onSaveInstanceState is read back so a recreated activity can
        // seek to where playback stopped.
        if (savedInstanceState != null) {
            videoPosition = savedInstanceState.getInt("key_video_position", 0);
        }

        contentView = findViewById(R.id.content);
        progressWrapper = findViewById(R.id.progress_wrapper);

        getFragmentManager().addOnBackStackChangedListener(this);

        // The outline and notes views are built in code and added as list headers, so they scroll
        // together with the comments.
        lessonOutlineView = new LessonOutlineView(this);
        myNotesView = new MyNotesView(this);
        myNotesView.setProgressView(progressWrapper);
        myNotesView.setLessonId(lessonId);

        // When the layout has no video wrapper, videoView stays null and setupVideoStream later
        // reports a streaming error.
        videoWrapper = findViewById(R.id.texture_video_view_wrapper);
        if (videoWrapper != null) {
            videoView = (TextureVideoView) videoWrapper.findViewById(R.id.texture_video_view);
            videoProgress = videoWrapper.findViewById(R.id.video_progress);
            defaultImage = videoWrapper.findViewById(R.id.default_image);
        }

        commentList = (CommentListView) findViewById(R.id.comment_list_view);
        // Headers appear in the order added: the outline first, then the notes for active members.
        commentList.addHeaderView(lessonOutlineView);
        if (member != null && member.isActive()) {
            commentList.addHeaderView(myNotesView);
        }
        else{
            myNotesView.setVisibility(View.GONE);
        }

        // The footer is inflated for every member because the add-comment button is looked up in
        // it even when it is then hidden.
        commentFooter = getLayoutInflater().inflate(R.layout.row_comment_footer, null, false);
        if (member != null && member.isActive()) {
            commentList.addFooterView(commentFooter);
        }

        commentList.setProgressView(progressWrapper);
        commentList.setContentType(contentType);
        commentList.setContentAssignmentId(lessonAssignmentId);
        commentList.bindPerson(member);

        addCommentButton = commentFooter.findViewById(R.id.add_comment_button_footer);
        if (member != null && member.isActive()) {
            // The click copies the loaded comments into the content object and opens
            // AddCommentFragment with the list's current paging state. The fragment replaces the
            // container and goes on the back stack, so Back returns here.
            addCommentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getContent() != null) {

                        getContent().setComments(commentList.getComments());

                        AddCommentFragment fragment = AddCommentFragment.newInstanceForPage(
                                commentList.getCurrentPage(), commentList.getTotalPageCount(),
                                commentList.getRequestMoreClicked(),
                                getContent().getContentTypeName(), getContent().getId());
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();

                        ft.setCustomAnimations(android.R.animator.fade_in,
                                android.R.animator.fade_out);

                        ft.replace(R.id.container, fragment);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                }
            });
        }
        else {
            addCommentButton.setVisibility(View.GONE);
        }

        // Scrolling hides the controller for video only; in audio-only mode it stays on screen,
        // since onPrepared shows it with no timeout.
        commentList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (!audioOnly && mediaController != null && mediaController.isShowing()) {
                    mediaController.hide();
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Set up the drawer.
        Account account = BaseApplication.getCurrentAccount();
        // The drawer is set up only when an account exists; otherwise drawerLayout stays null, and
        // getDrawer callers check for that.
        if (account != null) {
            Person member = account.getMember();
            // A missing or inactive member gets the visiting drawer with the member passed in,
            // while an active member gets the navigation drawer.
            if (member == null || !member.isActive()) {
                drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                justVisitingDrawer = (JustVisitingDrawerFragment)
                        getFragmentManager().findFragmentById(R.id.navigation_drawer);
                if (justVisitingDrawer != null) {
                    justVisitingDrawer.setDrawer(drawerLayout);
                    justVisitingDrawer.setMember(BaseApplication.getCurrentAccount().getMember());
                }
            } else {
                drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                navigationDrawer = (NavigationDrawerFragment)
                        getFragmentManager().findFragmentById(R.id.navigation_drawer);

                // Set up the drawer.
                if (navigationDrawer != null) {
                    // Set up the drawer.
                    navigationDrawer.setUp(drawerLayout, false);
                }
            }
            // The activity listens to the drawer so that sliding it hides the media controller.
            drawerLayout.setDrawerListener(this);
        }
    }

    protected DrawerLayout getDrawer() {
        return drawerLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseApplication.register(this);

        // The assignment is fetched only until playback has been set up, so resuming later keeps
        // the current stream. Any pending task is cancelled first so that only one set of
        // callbacks stays live.
        if (!videoPrepared) {
            if (contentTask != null) {
                contentTask.cancel(true);
            }
            contentTask = new GetContentAssignmentTask(contentType, lessonAssignmentId,
                    BaseApplication.getCurrentShareLocation().getLocationType(),
                    BaseApplication.getCurrentShareLocation().getId());
            // The result is stored through setTypedContent before the note, outline and playVideo
            // steps run, because all of them read lessonAssignment.
            contentTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
                @Override
                public void onTaskComplete(Object t) {
                    Assignment result = (Assignment)t;
                    contentTask = null;
                    setProgressVisible(false);
                    setContentVisible(true);
                    if (result != null) {
                        setTypedContent(result);
                        if (myNotesView != null) {
                            myNotesView.loadLessonNote();

                        }
                        if (commentList != null) {
                            commentList.resetPaging();
                        }
                        if (lessonOutlineView != null) {
                            lessonOutlineView.setupLessonOutline(lessonAssignment);
                        }
                        playVideo();

                        // The lesson's background image fills the default image view, falling back
                        // to a bundled drawable.
                        ImageView image = (ImageView) findViewById(R.id.default_image);
                        ImageLoader.getInstance().displayWithFallback(
                                lessonAssignment.getBackgroundImageUrl(),
                                image, R.drawable.background_teaching);
                    } else {
                        // A null result leaves the content visible but shows the failure toast.
                        showAssignmentError();
                    }
                }
            });
            // On error, the content stays hidden, since it was hidden when the task started, and
            // only the toast appears.
            contentTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
                @Override
                public void onError(Object result, Exception e) {
                    contentTask = null;
                    setProgressVisible(false);
                    showAssignmentError();
                }
            });
            contentTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
                @Override
                public void onCancel() {
                    contentTask = null;
                    setProgressVisible(false);
                }
            });
            contentTask.execute();

            // The full-screen progress view covers the activity until one of the task callbacks
            // hides it.
            setProgressVisible(true);
            setContentVisible(false);
        }

        // Listeners are attached on every resume because onStop detaches them.
        if (lessonOutlineView != null) {
            lessonOutlineView.setListener(this);
        }
        if (myNotesView != null) {
            myNotesView.setListener(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current playback position so a recreated activity seeks back to it in
        // onPrepared.
        outState.putInt("key_video_position", videoView.getCurrentPosition());
    }

    @Override
    public void onStop() {
        // Cancels pending comment and note loads and detaches view listeners so no callback
        // reaches a stopped activity.
        super.onStop();
        if (commentList != null) {
            commentList.cancelCommentTask();
        }
        if (lessonOutlineView != null) {
            lessonOutlineView.setListener(null);
        }
        if (myNotesView != null) {
            myNotesView.cancelLoading();
            myNotesView.setListener(null);
        }
    }

    /**
     * Switches between VISIBLE and GONE, and does nothing when the layout lacks the view.
     */
    final void setContentVisible(boolean visible) {
        if (contentView != null) {
            if (visible) {
                contentView.setVisibility(View.VISIBLE);
            }
            else {
                contentView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same VISIBLE/GONE toggle for the full-screen progress view used while the assignment loads.
     */
    final void setProgressVisible(boolean visible) {
        if (progressWrapper != null) {
            if (visible) {
                progressWrapper.setVisibility(View.VISIBLE);
            }
            else {
                progressWrapper.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Toggles the spinner over the video area, shown from stream setup until it is prepared or
     * fails.
     */
    final void setVideoProgressVisible(boolean visible) {
        if (videoProgress != null) {
            if (visible) {
                videoProgress.setVisibility(View.VISIBLE);
            }
            else {
                videoProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the URL into the TextureVideoView with the controller created in playVideo, showing
     * the spinner until the player reports prepared or error.
     */
    final void setupVideoStream(String videoUrl) {
        Uri uri = Uri.parse(videoUrl);
        if (videoView != null) {
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(uri);
            videoView.requestFocus();

            setVideoProgressVisible(true);
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    setVideoProgressVisible(false);
                    showStreamingError();
                    // Returning false tells MediaPlayer the error was not handled, so the
                    // completion listener is also called.
                    return false;
                }
            });
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {

                    setVideoProgressVisible(false);
                    // Seeks to the restored position before starting, so a recreated activity
                    // resumes mid-stream; a fresh start seeks to 0.
                    videoView.seekTo(videoPosition);
                    if (!videoView.isPlaying()) {
                        videoView.start();
                    }

                    // Audio-only shows the default image, lets the screen sleep and shows the
                    // controller with a 0 timeout so it stays up; video hides the image and keeps
                    // the screen on.
                    if (audioOnly) {
                        defaultImage.setVisibility(View.VISIBLE);
                        videoView.setKeepScreenOn(false);
                        mediaController.show(0);
                    } else {
                        defaultImage.setVisibility(View.GONE);
                        videoView.setKeepScreenOn(true);
                    }
                }
            });
        } else {
            showStreamingError();
        }
        // Set even when there is no video view, so later resumes do not fetch the assignment
        // again.
        videoPrepared = true;
    }

    @Override
    public void onDestroy() {
        // Stops and releases the view's MediaPlayer before dropping the references, freeing the
        // decoder when the activity goes away.
        super.onDestroy();
        BaseApplication.unregister(this);

        if (videoView != null) {
            if (videoView.mediaPlayer != null) {
                videoView.mediaPlayer.stop();
                videoView.mediaPlayer.release();
                videoView.mediaPlayer = null;
            }
        }
        videoView = null;
        mediaController = null;
    }

    @Override
    public void onDrawerOpened(View view) {

    }

    @Override
    public void onDrawerClosed(View view) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes any open drawer and finishes the activity; the item is still passed to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (getDrawer() != null) {
                    getDrawer().closeDrawers();
                }
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewFullOutline(String outline) {
        // A null or empty outline shows a toast instead of opening the outline fragment.
        if (outline != null && !outline.isEmpty()) {
            LessonOutlineFragment fragment = LessonOutlineFragment.newInstance(outline);
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            ft.replace(R.id.container, fragment);
            ft.addToBackStack(null);
            ft.commit();
        } else {
            Toast.makeText(BaseApplication.getAppContext(), R.string.no_teaching_outline,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onViewFullNote() {
        // Without a loaded note, a toast appears; otherwise the note opens in the notes container
        // on the back stack.
        LessonNote note = getLessonNote();
        if (note != null) {
            LessonNoteFragment fragment = LessonNoteFragment.newInstance(note.getNote());
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            ft.replace(R.id.notes_container, fragment);
            ft.addToBackStack(null);
            ft.commit();
        } else {
            Toast.makeText(BaseApplication.getAppContext(),
                    getResources().getString(R.string.no_note_to_view),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float alpha) {
        // Any drawer movement hides the controller so it does not float over the drawer.
        if (mediaController != null) {
            mediaController.hide();
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onOutlineChoice(boolean original) {
        showTakeNotes(original);
    }

    @Override
    public void onBackStackChanged() {
        // Once every fragment has been popped, the title returns to the teaching label.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            if (getActionBar() != null) {
                getActionBar().setTitle(R.string.teaching);
            }
        }
    }

    @Override
    public void onTakeNotes() {
        LessonNote note= getLessonNote();
        // With no note or an empty note, the member is first asked which outline to start from; an
        // existing note opens in the editor directly.
        if (note == null || note.getNote().isEmpty()) {
            InsertOutlineDialogFragment fragment = new InsertOutlineDialogFragment();
            // Show the Alert Dialog fragment
            fragment.show(getFragmentManager(), InsertOutlineDialogFragment.TAG);
        } else {
            showTakeNotes(false);
        }
    }

    private void showTakeNotes(boolean original) {
        LessonNote note = getLessonNote();
        String outline;
        // The editor's starting text is the original lesson outline, or else the current note
        // text, or an empty string when no note is loaded.
        outline = original ? lessonAssignment.getOriginalOutline() :
                (note != null ? note.getNote() : "");

        // -1 marks a new note; a positive stored id edits the existing one.
        long noteId = -1;
        if (note != null && note.getId() > 0) {
            noteId = note.getId();
        }
        View contentView = findViewById(android.R.id.content);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Height in dp: a 1200 px content view at density 2.0 gives 600 dp.
        int height = (int) (contentView.getHeight() / metrics.density);
        TakeNotesFragment fragment =
                TakeNotesFragment.newInstance(lessonAssignment.getContentId(),
                        noteId, outline);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);

        // Above 500 dp, as in the 600 dp example, the editor goes into the notes container under a
        // shrunken video and the action bar is hidden; shorter screens replace the main container
        // with it.
        if (height > 500) {
            notesFullScreen = true;
            updateVideoLayout();
            ft.replace(R.id.notes_container, fragment);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } else {
            ft.replace(R.id.container, fragment);
        }
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Null when the notes view is absent or has not loaded a note.
     */
    private LessonNote getLessonNote() {
        LessonNote note = null;
        if (myNotesView != null) {
            note = myNotesView.getLessonNote();
        }
        return note;
    }

    @Override
    public void onNotesUpdated() {
        if (myNotesView != null) {
            myNotesView.loadLessonNote();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config){
        super.onConfigurationChanged(config);


        // Landscape makes the video fill the screen: system UI and action bar hidden, comments and
        // notes hidden, and both video layouts set to fill the parent.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Below API 16, the window flag hides the status bar; newer versions use the decor
            // view's system UI flag.
            if (Build.VERSION.SDK_INT < 16) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }

            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            commentList.setVisibility(View.GONE);

            videoWrapper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

            FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.FILL_PARENT);
            videoParams.gravity = Gravity.CENTER;
            videoView.setLayoutParams(videoParams);

            findViewById(R.id.notes_container).setVisibility(View.GONE);

            contentView.forceLayout();
        } else {
            // The mask limits the change to the fullscreen bit, and the complemented value has
            // that bit clear, so fullscreen is turned off.
            if (Build.VERSION.SDK_INT < 16) {
                getWindow().setFlags(~WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }

            // While the note editor is full screen, the action bar stays hidden on return to
            // portrait.
            if (!notesFullScreen) {
                ActionBar actionBar = getActionBar();
                if (actionBar != null) {
                    actionBar.show();
                }
            }

            commentList.setVisibility(View.VISIBLE);

            // Restores the portrait video height and notes offset, which depend on
            // notesFullScreen.
            updateVideoLayout();

            findViewById(R.id.notes_container).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives the video wrapper and video view one shared height and puts the notes container's top
     * margin at that same height, so the notes start right below the video.
     */
    private void updateVideoLayout() {
        int height = getResources().getDimensionPixelSize(R.dimen.streaming_video_height);
        if (notesFullScreen) {
            View contentView = findViewById(android.R.id.content);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int paddingDp = 150;
            // Takes the larger side in dp, halves it and subtracts 150 dp: 800x1280 px at density
            // 2.0 gives 640 dp, then 320, then 170 dp, which is 340 px.
            int smallestDp = Math.max((int) (contentView.getHeight() / metrics.density), (int)(contentView.getWidth() / metrics.density));
            int remainingDp = smallestDp - (smallestDp / 2);
            int availableDp = remainingDp - paddingDp;
            height = (int) (availableDp * metrics.density);
        }
        videoWrapper.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, height));

        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                height);
        videoParams.gravity = Gravity.CENTER;
        videoView.setLayoutParams(videoParams);

        final FrameLayout notesContainer = (FrameLayout) findViewById(R.id.notes_container);
        RelativeLayout.LayoutParams notesParams =
                (RelativeLayout.LayoutParams) notesContainer.getLayoutParams();
        notesParams.topMargin = height;

        notesContainer.setLayoutParams(notesParams);
    }

    /**
     * Uses the application context so the toast still shows after finish().
     */
    final void showAssignmentError() {
        Toast.makeText(BaseApplication.getAppContext(),
                getResources().getString(R.string.get_content_assignment_failure), Toast.LENGTH_SHORT).show();
    }

    /**
     * Static, using the application context, so it needs no activity instance.
     */
    static void showStreamingError() {
        Toast.makeText(BaseApplication.getAppContext(), R.string.get_streaming_content_failure, Toast.LENGTH_SHORT).show();
    }

    final void setTypedContent(Assignment result) {
        // The cast assumes a lesson result; any other Assignment subtype throws
        // ClassCastException.
        lessonAssignment = (LessonAssignment)result;
    }

    @Override
    public Assignment getContent() {
        return lessonAssignment;
    }

    /**
     * Picks one of four URLs from live versus archive and audio versus video; without an
     * assignment it shows the error, finishes and returns null.
     */
    private String getStreamingUri() {
        String videoUri = null;

        if (lessonAssignment != null) {
            if (live) {
                videoUri = audioOnly ? lessonAssignment.getLiveAudioStreamUrl() : lessonAssignment.getLiveStreamVideoUrl();
            } else {
                videoUri = audioOnly ? lessonAssignment.getArchiveAudio() : lessonAssignment.getArchiveVideo();
            }
        } else {
            showAssignmentError();
            finish();
        }
        return videoUri;
    }

    final void playVideo() {
        // A new controller is created on each call and anchored to the video wrapper, so it
        // overlays the video area.
        mediaController = new CustomMediaController(this);
        mediaController.setAnchorView(videoWrapper);

        final String videoUri = getStreamingUri();
        Logger.getInstance().debug(TAG, "video url: " + videoUri);

        final String videoId;
        String pattern = "^(?:https?://)?(?:www\\.)?(?:youtu\\.be/|youtube\\.com(?:/embed/|/[ve]/|.*v=))([\\w-]{10,12})($|&).*$";
        Pattern youtubeVideoPattern = Pattern.compile(pattern);
        Matcher matcher = youtubeVideoPattern.matcher(videoUri);
        if (matcher.matches()) {
            videoId = matcher.group(1);
        }
        else {
            videoId = null;
        }

        // A matched id switches to the YouTube player and hides the texture view; videoPrepared is
        // set only when initialization succeeds.
        if (videoId != null) {
            videoView.setVisibility(View.GONE);
            youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_video_wrapper);
            youTubePlayerView.setVisibility(View.VISIBLE);
            youTubePlayerView.requestFocus();

            setVideoProgressVisible(true);
            YouTubePlayer.OnInitializedListener listener = new YouTubePlayer.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                    player.loadVideo(videoId);
                    videoPrepared = true;
                    setVideoProgressVisible(false);
                }

                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
                    setVideoProgressVisible(false);
                    showStreamingError();
                }
            };
            // Initialization is asynchronous: the listener either loads the video and hides the
            // spinner, or hides it and shows the streaming error.
            youTubePlayerView.initialize("YOUR_YOUTUBE_API_KEY", listener);
        }
        else {
            //Resolve the redirect url and use that to launch the video.
            GetRedirectUrlTask task = new GetRedirectUrlTask(videoUri);
            // The redirect target is played when the task returns a non-empty URL; a null or empty
            // result, or an error, falls back to the original URL, so setupVideoStream always
            // runs.
            task.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
                @Override
                public void onTaskComplete(Object t) {
                    String redirectUrl = (String) t;
                    if (redirectUrl != null && redirectUrl.length() > 0) {
                        setupVideoStream(redirectUrl);
                    }
                    else {
                        setupVideoStream(videoUri);
                    }
                }
            });
            task.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
                @Override
                public void onError(Object result, Exception ex) {
                    setupVideoStream(videoUri);
                }
            });
            task.execute();
        }
    }

    @Override
    public void onNotesClosed() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        notesFullScreen = false;
        updateVideoLayout();
    }

    @Override
    public void onNoteLoaded() {
        //Don't do anything
    }

    @Override
    public void onNoteError() {
        // Load failures from the notes header surface only as a toast.
        Toast.makeText(BaseApplication.getAppContext(), R.string.error_loading_note, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDrawerItemSelected() {
    }

    @Override
    public void onCallStarted() {
        // Remembers whether playback was running so that only running playback is paused and later
        // resumed.
        wasPlaying = videoView.isPlaying();
        if (wasPlaying) {
            videoView.pause();
        }
    }

    @Override
    public void onCallEnded() {
        // If playback was never set up but the assignment has loaded, the stream is started now.
        if (videoPrepared) {
            // Restarts only a stream that was playing when the call began; one paused by the
            // member stays paused.
            if (wasPlaying) {
                videoView.start();
            }
        } else if (lessonAssignment != null) {
            playVideo();
        }
    }

    @Override
    public void onCommentsUpdated() {
        // Reloads comments from the first page after a comment is added.
        if (commentList != null) {
            commentList.resetPaging();
        }
    }
}
