package org.mivaro.persistence;

import org.mivaro.content.LessonNote;

/**
 * DAO for accessing the LessonNote table in the database
 */
public interface LessonNoteDAO {

    /**
     * Notes are keyed by lesson id, matching the id column the contract writes.
     */
    LessonNote getLessonNote(long lessonId);

    void addNote(LessonNote lessonNotes);

    void deleteNote(LessonNote note);

    void deleteAllNotes();

    void updateNote(LessonNote note);
}
