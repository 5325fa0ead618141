/*
 * Converts rows of the notes table into LessonNote objects, and LessonNote objects into insert
 * values, with each note stored as JSON in the data column. Parsing goes through
 * TableContentMapper, and any IOException is wrapped in CursorConversionException so that
 * DatabaseQuery can catch it. The row id is the note's lesson id, which ties each stored note to
 * one lesson.
 */
package org.mivaro.persistence;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.mivaro.content.LessonNote;
import org.mivaro.content.deserialization.TableContentMapper;

/**
 * Returns a {@link org.mivaro.content.LessonNote} or List of {@link org.mivaro.content.LessonNote} based on Cursor
 */
public class LessonNoteContract {

    public final static CursorConverter<LessonNote> NOTE_CONVERTER = new CursorConverter<LessonNote>() {

        @Override
        public LessonNote fromCursor(Cursor cursor) {
            return readNote(cursor);
        }

        private static LessonNote readNote(Cursor cursor) {
            LessonNote note = null;
            // Only the first row is parsed; an empty cursor returns null.
            if (cursor.moveToFirst()) {
                int dataColumnIndex = cursor.getColumnIndex("data");
                String noteJson = cursor.getString(dataColumnIndex);
                TableContentMapper mapper = new TableContentMapper();
                try {
                    note = mapper.readValue(noteJson, LessonNote.class);
                } catch (IOException e) {
                    throw new CursorConversionException(e);
                }
            }
            return note;
        }
    };

    public static final CursorConverter<List<LessonNote>> NOTE_LIST_CONVERTER = new CursorConverter<List<LessonNote>>() {
        @Override
        public List<LessonNote> fromCursor(Cursor cursor) {
            return readNotes(cursor);
        }

        private static List<LessonNote> readNotes(Cursor cursor) {
            int dataColumnIndex = cursor.getColumnIndex("data");
            List<LessonNote> noteList = new LinkedList<>();
            TableContentMapper mapper = new TableContentMapper();

            // An empty cursor yields an empty list, and the first row that fails to parse aborts
            // the whole read.
            if (cursor.moveToFirst()) {
                do {
                    String locationJson = cursor.getString(dataColumnIndex);
                    try {
                        LessonNote campus = mapper.readValue(locationJson, LessonNote.class);
                        noteList.add(campus);
                    } catch (IOException e) {
                        throw new CursorConversionException(e);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            return noteList;
        }
    };

    public static final ContentValuesConverter<LessonNote> CONTENT_VALUES_CONVERTER = new ContentValuesConverter<LessonNote>() {
        @Override
        public ContentValues toContentValues(LessonNote note) {
            final ContentValues values = new ContentValues(3);
            // Because the notes table has UNIQUE(id) ON CONFLICT REPLACE, keying rows by lesson id
            // means a second note saved for the same lesson replaces the first. The user_id column
            // is not set here.
            values.put("id", note.getLessonId());
            values.put("data", note.toJson());
            return values;
        }
    };
}
