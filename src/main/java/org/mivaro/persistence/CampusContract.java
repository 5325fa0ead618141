/*
 * Maps campus rows to and from Campus objects, where each campus is kept as JSON text in the data
 * column next to its id. Both cursor converters parse that JSON with TableContentMapper and wrap
 * parse failures in CursorConversionException. One reads every row into a list, and the other
 * reads only the first row. The content-values converter builds the id and data pair, and
 * CampusDAODatabase adds account_id to it before inserting.
 */
package org.mivaro.persistence;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.mivaro.content.Campus;
import org.mivaro.content.deserialization.TableContentMapper;

public class CampusContract {
    public static final CursorConverter<List<Campus>> CAMPUS_LIST_CONVERTER = new CursorConverter<List<Campus>>() {
        @Override
        public List<Campus> fromCursor(Cursor cursor) {
           return readCampuses(cursor);
        }

        private static List<Campus> readCampuses(Cursor cursor) {
            int dataColumnIndex = cursor.getColumnIndex("data");
            List<Campus> campusList = new LinkedList<>();
            TableContentMapper mapper = new TableContentMapper();

            // An empty cursor makes moveToFirst false, so the result is an empty list rather than
            // null. A single unparseable row throws and discards every campus read so far.
            if (cursor.moveToFirst()) {
                do {
                    String locationJson = cursor.getString(dataColumnIndex);
                    try {
                        Campus campus = mapper.readValue(locationJson, Campus.class);
                        campusList.add(campus);
                    } catch (IOException e) {
                        throw new CursorConversionException(e);
                    }
                } while (cursor.moveToNext());
            }
            // The cursor is closed here after the last row, and DatabaseQuery.setCursor also
            // closes it once this converter returns.
            cursor.close();
            return campusList;
        }
    };

    public static final ContentValuesConverter<Campus> CONTENT_VALUES_CONVERTER = new ContentValuesConverter<Campus>() {
        @Override
        public ContentValues toContentValues(Campus campus) {
            // Capacity 3 leaves room for the account_id value that CampusDAODatabase.addCampus
            // puts after this converter returns.
            final ContentValues values = new ContentValues(3);
            values.put("id", campus.getId());
            values.put("data", campus.toJson());
            return values;
        }
    };

    public final static CursorConverter<Campus> CAMPUS_CONVERTER = new CursorConverter<Campus>() {

        @Override
        public Campus fromCursor(Cursor cursor) {
            return readCampus(cursor);
        }

        private static Campus readCampus(Cursor cursor) {
            Campus campus = null;
            // Only the first row is parsed; with no rows the result stays null.
            if (cursor.moveToFirst()) {
                int dataColumnIndex = cursor.getColumnIndex("data");
                String churchJson = cursor.getString(dataColumnIndex);
                TableContentMapper mapper = new TableContentMapper();
                try {
                    campus = mapper.readValue(churchJson, Campus.class);
                } catch (IOException e) {
                    throw new CursorConversionException(e);
                }
            }
            return campus;
        }
    };
}
