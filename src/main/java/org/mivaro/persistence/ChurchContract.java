/*
 * Converts between Church objects and rows of the churches table, where a church is kept as JSON
 * in the data column under its id. The cursor converter parses only the first row through
 * TableContentMapper and wraps parse errors in CursorConversionException. The other converter
 * serializes a church with toJson.
 */
package org.mivaro.persistence;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.IOException;

import org.mivaro.content.Church;
import org.mivaro.content.deserialization.TableContentMapper;

public class ChurchContract {

    public static final CursorConverter<Church> CHURCH_CONVERTER = new CursorConverter<Church>() {
        @Override
        public Church fromCursor(Cursor cursor) {
            return readChurch(cursor);
        }

        private static Church readChurch(Cursor cursor) {
            Church church = null;
            // An empty cursor leaves the result null, which ChurchDAODatabase.getChurch passes on
            // as no stored church.
            if (cursor.moveToFirst()) {
                int dataColumnIndex = cursor.getColumnIndex("data");
                String churchJson = cursor.getString(dataColumnIndex);
                TableContentMapper mapper = new TableContentMapper();
                try {
                  church = mapper.readValue(churchJson, Church.class);
                } catch (IOException e) {
                    throw new CursorConversionException(e);
                }
            }
            return church;
        }
    };

    public static ContentValuesConverter<Church> CONTENT_VALUES_CONVERTER = new ContentValuesConverter<Church>() {
        @Override
        public ContentValues toContentValues(Church church) {
            // Only id and data are put, matching the two columns of the churches table.
            final ContentValues values = new ContentValues(2);
            values.put("id", church.getId());
            values.put("data", church.toJson());
            return values;
        }
    };
}
