/*
 * Stores lesson notes for the signed-in member in the "notes" table through Database and
 * DatabaseQuery, converting rows with the LessonNoteContract converters. Each method opens its own
 * Database and wraps any SQLException in DAOException, which escapes unchecked since no method
 * declares it. addNote tags rows with the current member's id and the list query filters by it,
 * while single-note lookup and deletion match the "id" column against a lesson id. deleteAllNotes
 * reads the member's notes and hands each to an upload task whose completion callback calls
 * deleteNote.
 */
package org.mivaro.persistence;

import android.content.ContentValues;

import java.sql.SQLException;
import java.util.List;

import org.mivaro.content.LessonNote;
import org.mivaro.task.AddLessonNoteTask;
import org.mivaro.task.CallbackAsyncTask.OnCancelListener;
import org.mivaro.task.CallbackAsyncTask.OnErrorListener;
import org.mivaro.task.CallbackAsyncTask.OnTaskCompleteListener;
import org.mivaro.utils.BaseApplication;

public class LessonNoteDAODatabase implements LessonNoteDAO {
    public static final String tag = LessonNoteDAODatabase.class.getSimpleName();

    /**
     * Needs a signed-in account, because the member id is read from the current account; returns
     * whatever list the converter builds from the matching rows.
     */
    private static List<LessonNote> getNotesForCurrentUser() {
        Database db = new Database();
        DatabaseQuery<List<LessonNote>> query =
                new DatabaseQuery<>("notes", LessonNoteContract.NOTE_LIST_CONVERTER);
        query.setWhereClause("user_id=?");
        query.setWhereArgs(new String[]{Long.toString(BaseApplication.getCurrentAccount().getMember().getId())});

        try { db.query(query); return query.getResult(); }
        catch (SQLException e) { throw new DAOException(e); }
    }

    // Uploads each stored note; a note is removed locally once its upload completes.
    @Override
    public final void deleteAllNotes() {
        for (final LessonNote note : getNotesForCurrentUser()) {
            AddLessonNoteTask task = new AddLessonNoteTask(
                    BaseApplication.getCurrentShareLocation(), note.getLessonId(), note.getId(), note.getNote());
            // Deletion happens only here, after the upload finishes, so a note whose task fails or
            // is cancelled stays stored for a later pass.
            task.setOnTaskCompletableListener(new OnTaskCompleteListener() {
                @Override public void onTaskComplete(Object result) {
                    deleteNote(note);
                }
            });
            task.setOnErrorListener(new OnErrorListener() {
                @Override public void onError(Object errorResult, Exception exception) {
                }
            });
            task.setOnCancelListener(new OnCancelListener() {
                @Override public void onCancel() {
                }
            });

            task.execute();
        }
    }

    @Override
    public final void deleteNote(LessonNote note) {
        try {
            Database db = new Database();
            // The row is found by the note's lesson id, the same key getLessonNote queries with.
            db.delete("notes", "id=?",
                    new String[]{Long.toString(note.getLessonId())});
        } catch (SQLException e) {
            throw new DAOException(e);
        }
    }

    @Override
    public final void updateNote(LessonNote note) {
        try {
            Database db = new Database();
            // Inserts the converted note as is, without the user_id column that addNote adds.
            db.insert("notes", LessonNoteContract.CONTENT_VALUES_CONVERTER.toContentValues(note));
        } catch (SQLException e) {
            throw new DAOException(e);
        }
    }

    @Override
    public final void addNote(LessonNote note) {
        Database db = new Database();

        ContentValues values = LessonNoteContract.CONTENT_VALUES_CONVERTER.toContentValues(note);
        values.put("user_id",
                Integer.valueOf(BaseApplication.getCurrentAccount().getMember().getId()));
        try {
            db.insert("notes", values);
        } catch (SQLException e) {
            throw new DAOException(e);
        }
    }

    @Override
    public final LessonNote getLessonNote(long lessonId) {
        Database db = new Database();
        DatabaseQuery<LessonNote> query =
                new DatabaseQuery<>("notes", LessonNoteContract.NOTE_CONVERTER);
        query.setWhereClause("id=?");
        query.setWhereArgs(new String[]{Long.toString(lessonId)});

        try { db.query(query); return query.getResult(); }
        catch (SQLException e) { throw new DAOException(e); }
    }
}
