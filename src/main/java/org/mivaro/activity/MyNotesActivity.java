/*
 * Lists the member's lesson notes in pages. loadNotes fetches one page at a time with MyNotesTask
 * for the current share location, appends its notes to the list MyNotesAdapter was built on, and
 * flags which notes start a new year. Scrolling to the last row asks for the next page. A tap
 * opens LessonDetailActivity for the note's lesson, and a confirmed long press removes the note
 * through DeleteLessonNoteTask and then from the list.
 */
package org.mivaro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.adapter.MyNotesAdapter;
import org.mivaro.content.LessonNote;
import org.mivaro.content.LessonNoteCollection;
import org.mivaro.content.ShareLocation;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.DeleteLessonNoteTask;
import org.mivaro.task.MyNotesTask;
import org.mivaro.utils.BaseApplication;

/**
 * The member's lesson notes, newest teaching first, under a band for each year. Tapping a note
 * opens its teaching with the notes; a long press offers to delete it.
 */
public class MyNotesActivity extends BaseActivity {
    /**
     * The same list instance is handed to MyNotesAdapter, so it is only ever changed in place
     * (add, remove), never replaced.
     */
    private final List<LessonNote> notes = new ArrayList<LessonNote>();
    private MyNotesAdapter adapter;
    private View progressView;
    private View emptyView;
    private MyNotesTask notesTask;
    private int currentPage;
    /**
     * Starts at 1 with currentPage 0, so the first loadNotes passes its page check and asks for
     * page 1; after that, both counters come from each loaded collection.
     */
    private int totalPages = 1;

    /**
     * Asks for the next page; does nothing while one loads or when all pages are in.
     */
    private void loadNotes() {
        // Example: after page 3 of 3, currentPage equals totalPages and scrolling stops asking; a
        // task in flight also blocks a second request.
        if (notesTask != null || currentPage >= totalPages) {
            return;
        }
        progressView.setVisibility(View.VISIBLE);
        notesTask = new MyNotesTask(BaseApplication.getCurrentShareLocation(), currentPage + 1);
        notesTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener<LessonNoteCollection>() {
            @Override
            public void onTaskComplete(LessonNoteCollection collection) {
                notesTask = null;
                progressView.setVisibility(View.GONE);
                if (collection != null) {
                    // The collection's own page numbers replace the counters, so the next call
                    // asks for the page after the one actually returned.
                    currentPage = collection.getCurrentPage();
                    totalPages = collection.getTotalPageCount();
                    for (LessonNote note : collection.getItems()) {
                        // The first note of each year carries the year band.
                        LessonNote previous = notes.isEmpty() ? null : notes.get(notes.size() - 1);
                        // Example: the list ends with a note of year A, and incoming notes of
                        // years A, B, B get header false, true, false. Comparing with the last
                        // stored note lets a year span two pages without a second band.
                        note.setHeader(previous == null || !previous.getFormattedLessonCreatedYear()
                                .equals(note.getFormattedLessonCreatedYear()));
                        notes.add(note);
                    }
                    adapter.notifyDataSetChanged();
                }
                // Checked even when collection is null, so an empty first page shows the empty
                // view.
                emptyView.setVisibility(notes.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        notesTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener<LessonNoteCollection>() {
            @Override
            public void onError(LessonNoteCollection result, Exception e) {
                // Clearing notesTask lets the next scroll retry the same page, since currentPage
                // did not move.
                notesTask = null;
                progressView.setVisibility(View.GONE);
                Toast.makeText(BaseApplication.getAppContext(), R.string.error_loading_note, Toast.LENGTH_SHORT).show();
            }
        });
        notesTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
            @Override
            public void onCancel() {
                notesTask = null;
            }
        });
        notesTask.execute();
    }

    private void openNote(LessonNote note) {
        Intent intent = new Intent(this, LessonDetailActivity.class);
        ShareLocation location = BaseApplication.getCurrentShareLocation();
        // Without a share location the two location extras are left out and only the note's ids go
        // in.
        if (location != null) {
            intent.putExtra("extra_location_id", location.getId());
            intent.putExtra("extra_model_name", location.getLocationType().getName());
        }
        intent.putExtra("extra_assignment_id", note.getAssignmentId());
        intent.putExtra("extra_content_id", note.getLessonId());
        intent.putExtra("extra_content_type", "lesson");
        intent.putExtra("open_notes", true);
        startActivity(intent);
    }

    private void deleteNote(final LessonNote note) {
        DeleteLessonNoteTask task = new DeleteLessonNoteTask(BaseApplication.getCurrentShareLocation(),
                note.getLessonId(), note.getId());
        task.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(Object result) {
                // index is taken before removal, so afterwards it points at the note that followed
                // the deleted one.
                int index = notes.indexOf(note);
                notes.remove(note);
                // The year band moves to the next note of the same year.
                if (note.isHeader() && index < notes.size() && notes.get(index).getFormattedLessonCreatedYear()
                        .equals(note.getFormattedLessonCreatedYear())) {
                    // Example: deleting the banded first year-A note at index 4 bands the note now
                    // at index 4 if it is also year A; a year-B note there already has its own
                    // band.
                    notes.get(index).setHeader(true);
                }
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(notes.isEmpty() ? View.VISIBLE : View.GONE);
                Toast.makeText(BaseApplication.getAppContext(), R.string.note_deleted, Toast.LENGTH_SHORT).show();
            }
        });
        task.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
            @Override
            public void onError(Object result, Exception e) {
                // On failure the list is left unchanged.
                Toast.makeText(BaseApplication.getAppContext(), R.string.unable_to_delete_note, Toast.LENGTH_SHORT).show();
            }
        });
        task.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_notes);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        progressView = findViewById(R.id.progress_wrapper);
        emptyView = findViewById(R.id.empty_notes_view);
        ListView listView = (ListView) findViewById(R.id.list_view);
        adapter = new MyNotesAdapter(this, notes);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openNote(adapter.getNote(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Declared final so the dialog's click handler can still use the note after this
                // method returns.
                final LessonNote note = adapter.getNote(position);
                new AlertDialog.Builder(MyNotesActivity.this)
                        .setMessage(R.string.note_delete_confirmation_message)
                        .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteNote(note);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                // Returning true marks the long press handled, so no ordinary item click follows
                // it.
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page is asked for as the last row comes into view.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // This fires repeatedly while the last row stays visible; loadNotes' own
                    // checks keep it to one request at a time.
                    loadNotes();
                }
            }
        });

        // First page request; it also shows the progress view.
        loadNotes();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running page load is cancelled with interruption allowed, since the screen it would
        // update is gone.
        if (notesTask != null) {
            notesTask.cancel(true);
        }
    }
}
