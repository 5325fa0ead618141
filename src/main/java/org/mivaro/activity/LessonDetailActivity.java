/*
 * Shows the detail screen for a teaching assignment. The activity reads its launch extras and, on
 * a fresh start, adds a LessonDetailFragment built from them to the container. The fragment finds
 * the assignment in the current account's share-location stream or in the application's selected
 * item. It sets up the watch, listen, series and take-notes controls, and for active members it
 * adds outline and notes header views above the comment list. Dialog and note-editor callbacks
 * arrive at the activity, which passes them to the fragments registered in its two listener lists;
 * fragments join those lists on attach and leave on detach.
 */
package org.mivaro.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Assignment;
import org.mivaro.content.ContentType;
import org.mivaro.content.LessonAssignment;
import org.mivaro.content.LessonNote;
import org.mivaro.content.LocationType;
import org.mivaro.content.Person;
import org.mivaro.content.ShareLocation;
import org.mivaro.fragment.BaseDetailFragment;
import org.mivaro.fragment.ChooseStreamingTypeDialogFragment;
import org.mivaro.fragment.InsertOutlineDialogFragment;
import org.mivaro.fragment.LessonNoteFragment;
import org.mivaro.fragment.LessonOutlineFragment;
import org.mivaro.fragment.TakeNotesFragment;
import org.mivaro.persistence.DAOFactory;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.Logger;
import org.mivaro.utils.TableAnalytics;
import org.mivaro.widget.CommentListView;
import org.mivaro.widget.LessonOutlineView;
import org.mivaro.widget.LessonOutlineView$LessonOutlineViewListener;
import org.mivaro.widget.MyNotesView;
import org.mivaro.widget.MyNotesView$MyNotesViewListener;

/**
 * Lesson Detail Activity
 * The screen that displays a teaching (lesson) assignment.
 */
public class LessonDetailActivity extends BaseDetailActivity implements
  ChooseStreamingTypeDialogFragment.OnChooseStreamingTypeListener,
  InsertOutlineDialogFragment.OnInsertOutlineListener, TakeNotesFragment.OnNoteUpdatedListener {
  public static final String TAG2 = LessonDetailActivity.class.getSimpleName();
  // This is a special case activity; We need to have this instance manage all child fragments
  // that are modal to this screen and communicate with it.
  ArrayList<TakeNotesFragment.OnNoteUpdatedListener> takeNotesListeners = new ArrayList<>();
  /**
   * Holds the fragments that receive insert-outline choices. It is kept in step with
   * takeNotesListeners by the same onAttach/onDetach pair, and the contains checks there keep each
   * fragment in it at most once.
   */
  ArrayList<InsertOutlineDialogFragment.OnInsertOutlineListener> outlineListeners = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // With no current account no fragment is added, and the container stays empty.
    if (BaseApplication.getCurrentAccount() != null) {
      // Missing numeric extras become -1 and missing strings become null. They are passed
      // unchanged into the fragment's arguments.
      long assignmentId = getIntent().getLongExtra("extra_assignment_id", -1);
      long contentId = getIntent().getLongExtra("extra_content_id", -1);
      int locationId = getIntent().getIntExtra("extra_location_id", -1);
      String modelName = getIntent().getStringExtra("extra_model_name");
      boolean openNotes = getIntent().getBooleanExtra("open_notes", false);
      boolean autoTakeNotes = getIntent().getBooleanExtra("auto_take_notes", false);
      String contentType = getIntent().getStringExtra("extra_content_type");
      // This runs only on a fresh start. After recreation the fragment manager restores the
      // existing fragment, and adding again would put a second copy in the container.
      if (savedInstanceState == null) {
        getFragmentManager().beginTransaction()
            .add(R.id.container, LessonDetailFragment.newInstance(contentType, assignmentId, contentId, locationId,
                modelName, openNotes, autoTakeNotes)).commit();
      }
    }
  }

  // ------ Implementations for the TakeNotes module ---------------------------------------------

  @Override
  public void onNotesClosed() {
    // no - op
  }

  @Override
  public void onNotesUpdated() {

    // Passes the note editor's update to each registered fragment and skips null entries. With an
    // empty list this does nothing.
    for (TakeNotesFragment.OnNoteUpdatedListener listener : takeNotesListeners) {
      if (listener != null) {
        listener.onNotesUpdated();
      }
    }
  }

  // ------ Implementations for the InsertOutline module -----------------------------------------

  @Override
  public void onOutlineChoice(boolean insertOutline) {
    // Passes the insert-outline dialog's answer to each registered fragment, whose onOutlineChoice
    // then opens the note editor.
    for (InsertOutlineDialogFragment.OnInsertOutlineListener listener : outlineListeners) {
      if (listener != null) {
        listener.onOutlineChoice(insertOutline);
      }
    }
  }

  @Override
  public void onStreamingTypeChosen(long assignmentId, long contentId, boolean audioOnly, boolean isLive) {
    // Reached from the streaming-type dialog. It sends the same extras as the fragment's watch and
    // listen buttons, with audioOnly and isLive taken from the dialog's choice.
    Intent streamingIntent = new Intent(this,
        StreamingLessonActivity.class);
    streamingIntent.putExtra("extra_is_audio_only", audioOnly);
    streamingIntent.putExtra("extra_lesson_assignment_id", assignmentId);
    streamingIntent.putExtra("extra_lesson_id", contentId);
    streamingIntent.putExtra("extra_is_live", isLive);
    startActivity(streamingIntent);
  }

  // ------ LessonDetailFragment manages all of the elements of the screen. ----------------------

  public static class LessonDetailFragment extends BaseDetailFragment
      implements InsertOutlineDialogFragment.OnInsertOutlineListener,
      TakeNotesFragment.OnNoteUpdatedListener, LessonOutlineView$LessonOutlineViewListener, MyNotesView$MyNotesViewListener {

    /**
     * Read from the arguments in onCreate. It is the id used for the stream lookup, for the
     * selected-item match and for getContentAssignmentId.
     */
    private long assignmentId;
    /**
     * Lesson content id. It is the key for the locally saved note and is given to the notes view
     * so the note can be reloaded.
     */
    private long contentId;
    private int locationId;
    /**
     * Parsed from the model name argument. Together with locationId it picks the share location
     * whose stream is searched for the assignment.
     */
    private LocationType locationType;
    private boolean openNotesOnResume; // This field is set to true if the notes should be opened once the note is loaded
    /**
     * One-shot flag. When true, the first onNoteLoaded opens the same notes-or-outline choice as
     * the Take Notes button, then clears it.
     */
    private boolean autoTakeNotes;
    private LessonOutlineView outlineView;
    private MyNotesView notesView;
    /**
     * Typed view of the loaded content, set in setupTypedContent. The button handlers and
     * menu-free callbacks below read it once the views are set up.
     */
    LessonAssignment assignment;
    private Person member;
    /**
     * Filled in onCreate from the stream or the selected item, or later by getContent from the
     * base class.
     */
    private Assignment contentAssignment;

    private boolean notesChanged = false; // This field is set to true is notes were changed and needs to be reloaded on resume

    /**
     * Stores every launch value under the same key the activity read it from, so onCreate can read
     * it back from getArguments, including after recreation.
     */
    public static LessonDetailFragment newInstance(String contentType, long assignmentId, long contentId, int locationId,
                                                   String modelName, boolean openNotes, boolean takeNotes) {
      LessonDetailFragment fragment = new LessonDetailFragment();

      Bundle args = new Bundle();
      args.putLong("extra_assignment_id", assignmentId);
      args.putLong("extra_content_id", contentId);
      args.putInt("extra_location_id", locationId);
      args.putString("extra_model_name", modelName);
      args.putBoolean("open_notes", openNotes);
      args.putBoolean("auto_take_notes", takeNotes);
      args.putString("extra_content_type", contentType);
      fragment.setArguments(args);

      return fragment;
    }

    /**
     * Opens the note editor in place of the detail screen. The starting text is the assignment's
     * original outline when insertOutline is true, otherwise the current note, otherwise an empty
     * string. Replacing the container and adding to the back stack lets Back return here. With no
     * activity attached, nothing is shown.
     */
    private void showTakeNotes(boolean insertOutline) {
      String note;
      LessonNote lessonNote = getLessonNote();
      long id = -1;

      if (insertOutline) {
        note = assignment.getOriginalOutline();
      }
      else if (lessonNote != null) {
        note = lessonNote.getNote();
      }
      else {
        note = "";
      }

      // The id stays -1 unless the note has a positive id. For example, a note with id 0 is passed
      // as -1.
      if (lessonNote != null && lessonNote.getId() > 0) {
        id = lessonNote.getId();
      }

      TakeNotesFragment fragment = TakeNotesFragment.newInstance(assignment.getContentId(), id, note);

      if (getActivity() != null) {
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        ft.replace(R.id.container, fragment);
        ft.addToBackStack(null);
        ft.commit();
      }
    }

    /**
     * Returns null when there is no notes view, which happens for members who are not active
     * because setupCommentList builds the view only for them. It also returns null when the view
     * has no note yet.
     */
    private LessonNote getLessonNote() {
      LessonNote lessonNote = null;

      if (getMyNotesView() != null) {
        lessonNote = getMyNotesView().getLessonNote();
      }

      return lessonNote;
    }

    /**
     * Chooses between editing the existing note and asking whether to insert the outline. A
     * non-empty note goes straight to the editor. Otherwise the insert-outline dialog is shown,
     * and its answer comes back through the activity to onOutlineChoice.
     */
    void showNotesOrInsertOutline() {
      LessonNote lessonNote = getLessonNote();
      BaseApplication.get().getDAOFactory();
      LessonNote localLessonNote = DAOFactory.createLessonNoteDAO().getLessonNote(contentId);

      // Prefer the locally saved note if there is one
      if (lessonNote != null && localLessonNote != null && localLessonNote.getNote() != null &&
              !localLessonNote.getNote().isEmpty()) {
        // The loaded note object is overwritten in place, so the editor and later getLessonNote
        // calls see the local text. The local copy is used only when the view already holds a
        // note: a local note alone never skips the dialog.
        lessonNote.setNote(localLessonNote.getNote());
      }

      if (lessonNote != null && lessonNote.getNote() != null && !lessonNote.getNote().isEmpty()) {
        showTakeNotes(false);
      } else {
        if (getActivity() != null) {
          InsertOutlineDialogFragment insertFragment = new InsertOutlineDialogFragment();
          insertFragment.show(getActivity().getFragmentManager(), InsertOutlineDialogFragment.TAG);
        } else {
          Logger.getInstance().debug(TAG, "InsertOutlineDialogFragment could not be shown because the activity could not be found");
        }
      }
    }

    /**
     * Sets up the lesson-specific controls. A pending assignment shows only the Take Notes button,
     * and only for active members. Otherwise the watch/listen pair is shown and Take Notes is
     * hidden. Speaker, series link and the outline header are filled in for both cases.
     */
    private void setupAdditionalLessonViews(View contentView) {
      Button button = contentView.findViewById(R.id.content_button);
      button.setText(getString(R.string.take_notes));
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          TableAnalytics.trackEvent(assignment, "Detail", "Take Notes", null);
          // Ends any comment-selection action mode before leaving for the notes.
          commentList.finishActionMode();
          showNotesOrInsertOutline();
        }
      });

      // Made visible here and hidden again below when the series title is empty.
      contentView.findViewById(R.id.lesson_series_info).setVisibility(View.VISIBLE);
      if (assignment.isLive()) {
        contentView.findViewById(R.id.lesson_live_now).setVisibility(View.VISIBLE);
      }

      View buttonsWrapper = contentView.findViewById(R.id.lesson_buttons_wrapper);
      View videoButton = contentView.findViewById(R.id.lesson_watch);
      View audioButton = contentView.findViewById(R.id.lesson_listen);
      View seriesInfo = contentView.findViewById(R.id.lesson_series_info);
      TextView seriesButton = contentView.findViewById(R.id.lesson_series_title);
      TextView speakerView = contentView.findViewById(R.id.lesson_speaker);

      if (assignment.isPending()) {
        if (member != null && member.isActive()) {
          button.setVisibility(View.VISIBLE);
        } else {
          button.setVisibility(View.GONE);
        }

        buttonsWrapper.setVisibility(View.GONE);
      } else {
        boolean hasVideo;
        boolean hasAudio;
        // Live streams take precedence: if either live stream exists, archive media is ignored.
        // For example, live video with archived audio gives hasVideo true and hasAudio false.
        if (assignment.isVideoLive() || assignment.isAudioLive()) {
          hasVideo = assignment.isVideoLive();
          hasAudio = assignment.isAudioLive();
        } else {
          hasVideo = assignment.hasArchiveVideo();
          hasAudio = assignment.hasArchiveAudio();
        }

        button.setVisibility(View.GONE);
        buttonsWrapper.setVisibility(View.VISIBLE);

        // When only one medium exists, the other button is removed and the remaining one fills the
        // wrapper. With both or with neither, both buttons keep their layout and stay visible.
        if (hasVideo && !hasAudio) {
          audioButton.setVisibility(View.GONE);
          videoButton.setLayoutParams(new LinearLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (!hasVideo && hasAudio) {
          videoButton.setVisibility(View.GONE);
          audioButton.setLayoutParams(new LinearLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        videoButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Option 1 marks the video button, so the tracked type is Watch (or Watch Live) and
            // audioOnly is false.
            final int option = 1;
            String type = option == 1 ? "Watch" : "Listen";

            if (assignment.isLive()) {
              type += " Live";
            }

            TableAnalytics.trackEvent(assignment, "Detail", type, null);

            boolean audioOnly = option == 2;
            boolean isLive = false;

            // A live assignment that also has an archive lets the user choose between live and
            // archive in a dialog, whose result reaches the activity's onStreamingTypeChosen.
            // Otherwise streaming starts at once, and it is live only when the assignment is live.
            if (assignment.isLive()) {
              isLive = true;

              if (assignment.hasArchive()) {
                // prompt for play type
                ChooseStreamingTypeDialogFragment.newInstance(assignment.getId(), assignment.getContentId(), audioOnly)
                    .show(getFragmentManager(), ChooseStreamingTypeDialogFragment.TAG);
                return;
              }
            }

            // These extras must match the ones in the activity's onStreamingTypeChosen, since both
            // launch the same streaming screen.
            Intent streamingIntent = new Intent(getActivity(),
                StreamingLessonActivity.class);
            streamingIntent.putExtra("extra_is_audio_only", audioOnly);
            streamingIntent.putExtra("extra_lesson_assignment_id", assignment.getId());
            streamingIntent.putExtra("extra_lesson_id", assignment.getContentId());
            streamingIntent.putExtra("extra_is_live", isLive);
            startActivity(streamingIntent);
          }
        });

        audioButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Option 2 marks the audio button, so it is tracked as Listen and sent with audioOnly
            // true. Apart from that it follows the video handler step for step.
            final int option = 2;

            String type = option == 1 ? "Watch" : "Listen";

            if (assignment.isLive()) {
              type += " Live";
            }

            TableAnalytics.trackEvent(assignment, "Detail", type, null);

            boolean audioOnly = option == 2;
            boolean isLive = false;

            if (assignment.isLive()) {
              isLive = true;

              if (assignment.hasArchive()) {
                // prompt for play type
                ChooseStreamingTypeDialogFragment.newInstance(assignment.getId(), assignment.getContentId(),
                        audioOnly)
                    .show(getFragmentManager(), ChooseStreamingTypeDialogFragment.TAG);
                return;
              }
            }

            Intent streamingIntent = new Intent(getActivity(),
                StreamingLessonActivity.class);
            streamingIntent.putExtra("extra_is_audio_only", audioOnly);
            streamingIntent.putExtra("extra_lesson_assignment_id", assignment.getId());
            streamingIntent.putExtra("extra_lesson_id", assignment.getContentId());
            streamingIntent.putExtra("extra_is_live", isLive);
            startActivity(streamingIntent);
          }
        });
      }

      // An empty speaker clears the text so no earlier value stays on screen. A speaker value s is
      // shown as "by s".
      if (!assignment.getSpeaker().isEmpty()) {
        String speaker = String.format("by %s", assignment.getSpeaker());
        speakerView.setText(speaker);
      } else {
        speakerView.setText("");
      }

      // The emptiness check uses getSeriesTitle, while the shown text and the extras sent on click
      // come from the series object itself.
      if (!assignment.getSeriesTitle().isEmpty()) {
        seriesButton.setText(assignment.getSeries().getTitle());
        seriesButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            TableAnalytics.trackEvent(assignment, "Detail", "Teaching Series", null);
            Intent lessonSeriesIntent = new Intent(BaseApplication.getAppContext(), LessonSeriesActivity.class);
            lessonSeriesIntent.putExtra("lesson_series_id", assignment.getSeries().getId());
            lessonSeriesIntent.putExtra("lesson_series_title", assignment.getSeries().getTitle());
            startActivity(lessonSeriesIntent);
          }
        });
      } else {
        seriesInfo.setVisibility(View.GONE);
      }

      // Null for members who are not active, because setupCommentList creates the outline view
      // only for them.
      if (outlineView != null) {
        outlineView.setupLessonOutline(assignment);
      }
    }

    @Override
    public void onViewFullOutline(String fullOutline) {
      // Called by the outline header. It shows the full outline in a fragment pushed onto the back
      // stack, or a short toast when the outline is null or empty.
      commentList.finishActionMode();
      TableAnalytics.trackEvent(assignment, "View", "View Full Outline", null);

      if (fullOutline != null && !fullOutline.isEmpty()) {
        LessonOutlineFragment fullOutlineFragment = LessonOutlineFragment.newInstance(fullOutline);
        if (getActivity() != null) {
          FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
          ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
          ft.replace(R.id.container, fullOutlineFragment);
          ft.addToBackStack(null);
          ft.commit();
        }
      } else {
        Toast.makeText(BaseApplication.getAppContext(), getString(R.string.no_teaching_outline), Toast.LENGTH_SHORT)
            .show();
      }
    }

    @Override
    protected void setupCommentList(CommentListView commentListView) {
      // Only active members get the outline and notes headers. A note held by an earlier notes
      // view is carried over to the new one, so setupTypedViews can redraw it instead of loading
      // it again.
      if (getActivity() != null && member != null && member.isActive()) {
        outlineView = new LessonOutlineView(getActivity());
        LessonNote lessonNote = null;
        if (notesView != null) {
          lessonNote = notesView.getLessonNote();
        }
        notesView = new MyNotesView(getActivity());
        notesView.setProgressView(getProgressView());
        notesView.setLessonNote(lessonNote);
        notesView.setLessonId(contentId); // Needed in case the notes need to be reloaded.
        // Headers are added outline first, so the outline sits above the notes.
        commentListView.addHeaderView(outlineView);
        commentListView.addHeaderView(notesView);
      }
    }

    // ------ Implementations for the InsertOutline module ---------------------------------------

    @Override
    public void onOutlineChoice(boolean insertOutline) {
      // Reached through the activity's listener list after the insert-outline dialog. True starts
      // the editor with the original outline; false starts it with the current note or an empty
      // string.
      if (insertOutline) {
        TableAnalytics.trackEvent(assignment, "Detail", "Insert Outline", null);
      }

      commentList.finishActionMode();
      showTakeNotes(insertOutline);
    }

    // ------ Methods concerning menu items ------------------------------------------------------

    /**
     * Since this is a modal fragment with no menu buttons that are relevant, just want to remove
     * the menu buttons in this fragment.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected void startEdit() {
      // no - op; menu items are n/a from this screen
    }

    // ------ BaseDetailFragment implementations -------------------------------------------------

    @Override
    protected ContentType getType() {
      return ContentType.LESSON;
    }

    @Override
    protected long getContentAssignmentId() {
      return assignmentId;
    }

    @Override
    public Assignment getContent() {
      // Returns the cached assignment and otherwise asks the base class. The result is cached only
      // when it is non-null, so later calls try again.
      if (contentAssignment == null) {
        contentAssignment = super.getContent();
      }
      return contentAssignment;
    }

    // ------ Fragment lifecycle overrides -------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Type and id come from the overrides above, so the generic layout and loader work on a
      // lesson with this fragment's assignment id.
      ContentType type = getType();
      long id = getContentAssignmentId();

      View view = createView(inflater, container, type, id); // creates the generic elements in the layout

      loadContent(view, type, id, locationType, locationId);

      if (getActivity() != null && getActivity().getActionBar() != null) {
        getActivity().getActionBar().setTitle(getString(R.string.teaching));
      }

      return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The member decides later whether the outline and notes headers are built and whether Take
      // Notes is offered.
      member = BaseApplication.getCurrentAccount().getMember();
      Bundle args = getArguments();

      if (args != null) {
        locationId = args.getInt("extra_location_id");
        assignmentId = args.getLong("extra_assignment_id");
        contentId = args.getLong("extra_content_id");
        // An absent model name or content type is parsed from an empty string.
        locationType = LocationType.fromName(args.getString("extra_model_name", ""));
        ContentType type = ContentType.fromString(args.getString("extra_content_type", ""));

        // Try to find the assignment first in the account stream
        ShareLocation location = BaseApplication.getCurrentAccount().findShareLocation(locationType, locationId);
        // The share location's stream is searched first. The application's selected item is
        // accepted next, but only when it is a lesson with the same id. If both miss, getContent
        // falls back to the base class.
        if (location != null && location.getStream() != null) {
          contentAssignment = location.getStream().findAssignment(type, assignmentId);
        }

        // If we can't find the assignment, try to find it in the BaseApplication's selected item
        if (contentAssignment == null) {
          Assignment assignmentFromSelectedItem = BaseApplication.getSelectedItem();
          if (assignmentFromSelectedItem != null && assignmentFromSelectedItem instanceof LessonAssignment
                  && assignmentFromSelectedItem.getId() == assignmentId) {
            contentAssignment = assignmentFromSelectedItem;
          }
        }

        openNotesOnResume = args.getBoolean("open_notes");
        autoTakeNotes = args.getBoolean("auto_take_notes");
      } else {
        // Without arguments nothing can be looked up, so a load failure is shown and a
        // detail-activity host is closed.
        Logger.getInstance().debug(TAG, "Problem with assignment ID");
        showLoadFailure();
        if (getActivity() != null && getActivity() instanceof BaseDetailActivity) {
          getActivity().finish();
        }
      }
    }

    @Override
    public void onResume() {
      super.onResume();
      // Restores the listeners cleared in onStop. If the note editor reported a change while the
      // fragment was away, the note is reloaded once.
      TableAnalytics.trackEvent(assignment, "View", "Detail", null);

      if (outlineView != null) {
        outlineView.setListener(this);
      }

      if (getMyNotesView() != null) {
        if (member != null && member.isActive()) {
          getMyNotesView().setListener(this);

          if (notesChanged) {
            notesChanged = false;
            getMyNotesView().loadLessonNote();
          }
        } else {
          getMyNotesView().setVisibility(View.GONE);
        }
      }

      try {
        BaseApplication.get().getDAOFactory();
        // Each resume deletes every locally stored note. showNotesOrInsertOutline reads that store
        // before opening the editor, so a local copy lasts until the next resume. Failures are
        // logged and do not stop the resume.
        DAOFactory.createLessonNoteDAO().deleteAllNotes();
      } catch (Exception e) {
        Logger.getInstance().logException(TAG, "Error attempting to save local notes", e);
      }
    }

    @Override
    public void onStop() {
      super.onStop();

      // Clearing the listeners and cancelling the note load stop the views from calling into a
      // stopped fragment; onResume sets the listeners again.
      if (outlineView != null) {
        outlineView.setListener(null); // Remove reference to fragment as fragment is stopping
      }

      if (getMyNotesView() != null) {
        getMyNotesView().cancelLoading();
        getMyNotesView().setListener(null); // Remove reference to fragment as fragment is stopping
      }
    }

    @Override
    public void onDetach() {
      super.onDetach();


      // Reverses onAttach's registration so the activity stops passing note and outline events to
      // this fragment.
      if (getActivity() instanceof LessonDetailActivity) {

        LessonDetailActivity activity = (LessonDetailActivity) getActivity();

        if (activity.takeNotesListeners.contains(this)) {
          activity.takeNotesListeners.remove(this);
        }

        LessonDetailActivity activity2 = (LessonDetailActivity) getActivity();

        if (activity2.outlineListeners.contains(this)) {
          activity2.outlineListeners.remove(this);
        }

      } else {
        Logger.getInstance().debug(TAG, "LessonDetailFragment must be contained in a LessonDetailActivity");
      }
    }

    @Override
    public void onAttach(Activity activity) {
      super.onAttach(activity);

      // Registers this fragment in the host's two listener lists. The contains checks stop a
      // repeated attach from adding a duplicate. Any other host only logs, and this fragment then
      // receives no events passed on by the activity.
      if (getActivity() instanceof LessonDetailActivity) {
        LessonDetailActivity activity2 = (LessonDetailActivity) getActivity();

        if (!activity2.takeNotesListeners.contains(this)) {
          activity2.takeNotesListeners.add(this);
        }

        LessonDetailActivity activity3 = (LessonDetailActivity) getActivity();

        if (!activity3.outlineListeners.contains(this)) {
          activity3.outlineListeners.add(this);
        }

      } else {
        Logger.getInstance().debug(TAG, "LessonDetailFragment must be contained in a LessonDetailActivty");
      }
    }

    // ------ MyNotesViewListener interface methods -----------------------------------------------

    @Override
    public void onNoteError() {
      // A failed note load is reported the same way as a failed content load.
      showLoadFailure();
    }

    @Override
    public void onTakeNotes() {
      // Called from the notes header. It follows the same path as the Take Notes button.
      TableAnalytics.trackEvent(assignment, "Detail", "My Notes Take Notes", null);
      commentList.finishActionMode();
      showNotesOrInsertOutline();
    }

    @Override
    public void onViewFullNote() {
      // Check to see if we obtained lessonNote successfully
      LessonNote lessonNote = getLessonNote();

      // Any non-null note opens the full view, even one with empty text. Only a missing note shows
      // the toast.
      if (lessonNote != null) {
        LessonNoteFragment fullNoteFragment = LessonNoteFragment.newInstance(lessonNote.getNote());
        if (getActivity() != null) {
          FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
          ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
          ft.replace(R.id.container, fullNoteFragment);
          ft.addToBackStack(null);
          ft.commit();
        }
      } else {
        Toast.makeText(BaseApplication.getAppContext(),
            getResources().getString(R.string.no_note_to_view), Toast.LENGTH_SHORT).show();
      }
    }

    @Override
    protected void setupTypedContent(Assignment a) {
      // Throws ClassCastException if the loaded content is not a LessonAssignment.
      assignment = (LessonAssignment) a;
    }

    @Override
    protected void setupTypedViews(View typedContentView) {

      setupAdditionalLessonViews(typedContentView);

      // set the note if we have it already and otherwise load the note. This happens every time the screen is created.
      if (getMyNotesView() != null) {
        MyNotesView lessonNotesView = getMyNotesView();
        // A note carried over by setupCommentList is only redrawn. Otherwise the notes view loads
        // it.
        if (lessonNotesView.lessonNote == null) {
          lessonNotesView.loadLessonNote();
        }
        else {
          lessonNotesView.updateViews();
        }
      }
    }

    // ------ TakeNotesListener implementation ---------------------------------------------------

    @Override
    public void onNotesClosed() {
      // no-op
    }

    @Override
    public void onNotesUpdated() {
      // Only marks the change here; the reload happens in onResume once the fragment is back in
      // front. Without a notes view nothing is recorded.
      if (getMyNotesView() != null) {
        notesChanged = true;
      }
    }

    // -------------------------------------------------------------------------------------------

    @Override
    public void onNoteLoaded() {
      // check openNotesOnResume field
      if (openNotesOnResume) {
        // Each flag is cleared before acting, so each request runs once even if the note loads
        // again. openNotesOnResume opens the editor directly, while autoTakeNotes goes through the
        // notes-or-outline choice. The two flags are checked in turn.
        openNotesOnResume = false;
        showTakeNotes(false);
      }

      if (autoTakeNotes) {
        autoTakeNotes = false;
        commentList.finishActionMode();
        showNotesOrInsertOutline();
      }
    }

    /**
     * Null when the member was not active at the time setupCommentList ran.
     */
    public MyNotesView getMyNotesView() {
      return notesView;
    }
  }
}
