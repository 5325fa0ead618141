/*
 * Edits and uploads a member's note for one lesson. The arguments carry the lesson id, the saved
 * note's id (-1 when there is none) and the starting text, and onCreate copies them to the fields
 * saveNote uses. saveNote writes the note to the device, starts AddLessonNoteTask and shows a
 * progress overlay until a callback hides it. Only a true result deletes the device copy, notifies
 * the host and pops the editor. The activity is the listener only if it implements
 * OnNoteUpdatedListener, and onDetach sends it onNotesClosed.
 */
package org.mivaro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.LessonNote;
import org.mivaro.persistence.DAOFactory;
import org.mivaro.task.AddLessonNoteTask;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.KeyboardUtils;

/**
 * Editor for the member's note on a lesson. The host passes the text to start from (the existing
 * note, the lesson outline, or ""). Done stores the note on the device first (LessonNoteDAO, so it
 * survives a failed upload and is sent again later), then sends it to the server with
 * AddLessonNoteTask. Once the server has it, the device copy is dropped, the host is told through
 * onNotesUpdated and the editor closes. The host also hears onNotesClosed when the editor goes away.
 */
public class TakeNotesFragment extends Fragment {
    public static final String TAG = TakeNotesFragment.class.getSimpleName();

    private static final String CONTENT_ID_KEY = "key_content_id";
    private static final String NOTE_ID_KEY = "key_note_id";
    private static final String NOTE_KEY = "key_note";

    private long contentId;
    private long noteId;
    private String note;

    private EditText noteField;
    private View progressView;
    /**
     * Non-null only while an upload is running; every callback and onStop set it back to null.
     */
    private AddLessonNoteTask saveTask;
    /**
     * Set in onAttach and cleared in onDetach, so it never outlives the activity it points to.
     */
    private OnNoteUpdatedListener listener;

    /**
     * @param contentId the lesson id
     * @param id the id of the saved note, or -1 when the lesson has no note yet
     * @param note the text the editor starts with
     */
    public static TakeNotesFragment newInstance(long contentId, long id, String note) {
        Bundle args = new Bundle();
        args.putLong(CONTENT_ID_KEY, contentId);
        args.putLong(NOTE_ID_KEY, id);
        args.putString(NOTE_KEY, note);

        TakeNotesFragment fragment = new TakeNotesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface still works; it just gets no callbacks.
        if (activity instanceof OnNoteUpdatedListener) {
            listener = (OnNoteUpdatedListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            contentId = args.getLong(CONTENT_ID_KEY);
            // A missing key gives -1, the same as no note yet.
            noteId = args.getLong(NOTE_ID_KEY, -1);
            note = args.getString(NOTE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_take_notes, container, false);

        progressView = view.findViewById(R.id.progress_wrapper);
        progressView.setVisibility(View.GONE);

        noteField = (EditText) view.findViewById(R.id.note);
        // Only set on first creation: after a rotation the EditText restores the user's own edits,
        // and the starting text must not overwrite them.
        if (savedInstanceState == null && note != null) {
            noteField.setText(note);
        }

        view.findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNote();
            }
        });

        if (getActivity() != null && getActivity().getActionBar() != null) {
            // A positive noteId means the note already exists, so the title says edit; -1 or 0
            // gives the create title.
            getActivity().getActionBar().setTitle(noteId > 0 ? R.string.edit_notes : R.string.create_notes);
        }
        return view;
    }

    private void saveNote() {
        final String text = noteField.getText().toString().trim();
        // Trimmed first, so a note of only spaces or line breaks is rejected and nothing is stored
        // or sent.
        if (text.isEmpty()) {
            Toast.makeText(BaseApplication.getAppContext(), R.string.note_must_not_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        // Kept on the device until the server has it.
        final LessonNote lessonNote = new LessonNote();
        // The device copy holds the same note id, lesson id and trimmed text as the upload.
        lessonNote.setId(noteId);
        lessonNote.setLessonId(contentId);
        lessonNote.setNote(text);
        // Stored before the request starts, so the note is already on the device if the upload
        // fails, errors or is cancelled by onStop.
        lessonNote.onDataChanged();

        if (saveTask != null) {
            saveTask.cancel(true);
        }
        // For a note that does not exist yet, noteId -1 is passed through unchanged.
        saveTask = new AddLessonNoteTask(BaseApplication.getCurrentShareLocation(), contentId, noteId, text);
        saveTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(Object result) {
                saveTask = null;
                progressView.setVisibility(View.GONE);
                // Anything other than Boolean.TRUE, null included, leaves the device copy in place
                // and keeps the editor open.
                if (!Boolean.TRUE.equals(result)) {
                    Toast.makeText(BaseApplication.getAppContext(), R.string.error_saving_note, Toast.LENGTH_LONG).show();
                    return;
                }
                DAOFactory.createLessonNoteDAO().deleteNote(lessonNote);
                Toast.makeText(BaseApplication.getAppContext(), R.string.note_saved, Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onNotesUpdated();
                }
                close();
            }
        });
        saveTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
            @Override
            public void onError(Object result, Exception e) {
                saveTask = null;
                progressView.setVisibility(View.GONE);
                Toast.makeText(BaseApplication.getAppContext(), R.string.error_saving_note, Toast.LENGTH_LONG).show();
            }
        });
        saveTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
            @Override
            public void onCancel() {
                saveTask = null;
                progressView.setVisibility(View.GONE);
            }
        });
        // Shown just before execute; the complete, error and cancel callbacks each hide it again.
        progressView.setVisibility(View.VISIBLE);
        saveTask.execute();
    }

    /**
     * Leaves the editor the way Back would, if it is still on screen.
     */
    private void close() {
        // The upload can finish after the fragment has left its activity, when getFragmentManager
        // can no longer be used.
        if (!isAdded()) {
            return;
        }
        KeyboardUtils.hideKeyboard(this, getActivity());
        getFragmentManager().popBackStack();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (saveTask != null) {
            // The note stays stored on the device and is sent again later.
            saveTask.cancel(true);
            saveTask = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            listener.onNotesClosed();
            listener = null;
        }
    }

    /**
     * Implemented by the hosting activity.
     */
    public interface OnNoteUpdatedListener {
        /** The note was saved to the server. */
        void onNotesUpdated();

        /** The editor was closed. */
        void onNotesClosed();
    }
}
