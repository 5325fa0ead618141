/*
 * Loads the current account's note for one lesson in the background and shows its date and text,
 * reporting load results and button clicks to a listener. loadLessonNote starts a
 * GetLessonNoteTask whose completion stores the note and calls updateViews; setLessonId must be
 * called first, and setProgressView too if a spinner is wanted. Only one task is tracked, in
 * lessonNoteTask: each callback clears it, and a new load cancels the old task. setLessonNote only
 * stores a note, so updateViews must follow for the note to show.
 */
package org.mivaro.widget;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.commonsware.cwac.anddown.AndDown;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.LessonNote;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.GetLessonNoteTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.Logger;

public class MyNotesView extends LinearLayout implements View.OnClickListener {
    static final String TAG = MyNotesView.class.getSimpleName();
    public LessonNote lessonNote;
    MyNotesView$MyNotesViewListener listener;
    GetLessonNoteTask lessonNoteTask;

    private long lessonId;
    private View progressView;

    public MyNotesView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_my_notes, this, true);
        findViewById(R.id.take_notes_button).setOnClickListener(this);
        findViewById(R.id.view_full_note_wrapper).setOnClickListener(this);
    }

    /**
     * Does nothing until setProgressView has supplied a view.
     */
    final void setProgressVisible(boolean visible) {
        if (progressView != null) {
            if (visible)
                progressView.setVisibility(View.VISIBLE);
            else
                progressView.setVisibility(View.GONE);
        }
    }

    public final void cancelLoading() {
        if (lessonNoteTask != null) {
            // When no task is running, this does nothing.
            lessonNoteTask.cancel(true);
            lessonNoteTask = null;
        }
    }

    public final void loadLessonNote() {
        if (lessonNoteTask != null) {
            lessonNoteTask.cancel(true);
        }
        try {
            lessonNoteTask = new GetLessonNoteTask(BaseApplication.getCurrentAccount(),
                    BaseApplication.getCurrentShareLocation(), lessonId);
        }
        catch (IllegalArgumentException ex) {
            return;
        }

        lessonNoteTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener(){
            @Override
            public final void onTaskComplete(Object result) {
                // The result is cast to LessonNote; a null result clears the note, and updateViews
                // then hides the date and the text.
                LessonNote note = (LessonNote)result;
                setProgressVisible(false);
                lessonNoteTask = null;
                lessonNote = note;
                updateViews();
                if (listener != null) listener.onNoteLoaded();
            }
        });
        lessonNoteTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener(){
            @Override
            public final void onError(Object param, Exception e) {
                setProgressVisible(false);
                lessonNoteTask = null;
                // The error is logged under this class's tag before the listener hears of it, and
                // the note shown before is left as it was.
                Logger.getInstance().logException(TAG, "", e);
                if (listener != null) listener.onNoteError();
            }
        });
        lessonNoteTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener(){
            @Override
            public final void onCancel() {
                setProgressVisible(false);
                lessonNoteTask = null;
            }
        });
        // Progress is shown only after all three callbacks are attached, just before the task runs
        // against the current server.
        setProgressVisible(true);
        lessonNoteTask.execute(BaseApplication.getServer());
    }

    public final void updateViews() {
        TextView updatedOnView = (TextView)findViewById(R.id.updated_on);
        final TextView noteView = (TextView)findViewById(R.id.note);
        final View fullNoteLayout = findViewById(R.id.view_full_note_layout);

        if (lessonNote != null) {
            // An empty formatted date hides the date line rather than showing a blank one.
            if (!lessonNote.getFormattedModifiedDate().isEmpty()) {
                updatedOnView.setVisibility(View.VISIBLE);
                updatedOnView.setText(lessonNote.getFormattedModifiedDate());
            }
            else {
                updatedOnView.setVisibility(View.GONE);
            }

            if (lessonNote.getNote() != null && !lessonNote.getNote().isEmpty()) {
                noteView.setVisibility(View.VISIBLE);
                // The Markdown is rendered to HTML and then flattened with toString, so the note
                // shows as plain text without styling.
                noteView.setText(Html.fromHtml((new AndDown()).markdownToHtml(lessonNote.getNote())).toString());

                if (noteView.getViewTreeObserver() != null) {
                    // Line counts exist only after layout, so the check waits for the next
                    // pre-draw and removes itself so that it runs once.
                    noteView.getViewTreeObserver().addOnPreDrawListener(
                            new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    noteView.getViewTreeObserver().removeOnPreDrawListener(this);
                                    Layout layout = noteView.getLayout();
                                    if (layout != null) {
                                        int lines = layout.getLineCount();
                                        // Ellipsis on the last line means the note was cut short,
                                        // so the full-note link is shown.
                                        if (lines > 0 && layout.getEllipsisCount(lines-1) > 0) {
                                            fullNoteLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    // Returning false cancels this drawing pass, so the next pass
                                    // includes the new visibility.
                                    return false;
                                }
                            }
                    );
                }
            }
            else {
                noteView.setVisibility(View.GONE);
            }
        }
        else {
            updatedOnView.setVisibility(View.GONE);
            noteView.setVisibility(View.GONE);
        }
    }

    public LessonNote getLessonNote() {
        return this.lessonNote;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.take_notes_button:
                if (listener != null) listener.onTakeNotes();
                break;
            case R.id.view_full_note_wrapper:
                if (listener != null) listener.onViewFullNote();
                break;
        }
    }

    public void setLessonId(long lessonId) {
        this.lessonId = lessonId;
    }

    public void setLessonNote(LessonNote lessonNote) {
        this.lessonNote = lessonNote;
    }

    public void setListener(MyNotesView$MyNotesViewListener listener) {
        this.listener = listener;
    }

    public void setProgressView(View progressView) {
        this.progressView = progressView;
    }
}
