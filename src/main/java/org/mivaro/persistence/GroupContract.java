/*
 * Converts between Group objects and rows of the groups table, where each group is stored as JSON
 * in the data column under its id. One cursor converter parses only the first row, and the other
 * parses every row into a LinkedList. Both use TableContentMapper and turn parse errors into
 * CursorConversionException. The content-values converter fills in id and data, and
 * GroupDAODatabase adds account_id.
 */
package org.mivaro.persistence;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.mivaro.content.Group;
import org.mivaro.content.deserialization.TableContentMapper;

public class GroupContract {
    public static final CursorConverter<Group> GROUP_CONVERTER = new CursorConverter<Group>() {
        @Override
        public Group fromCursor(Cursor cursor) {
            return readGroup(cursor);
        }

        private static Group readGroup(Cursor cursor) {
            int dataColumnIndex = cursor.getColumnIndex("data");
            TableContentMapper mapper = new TableContentMapper();
            Group group = null;
            // With no rows the single-group result stays null.
            if (cursor.moveToFirst()) {
                String groupJson = cursor.getString(dataColumnIndex);
                try {
                    group = mapper.readValue(groupJson, Group.class);
                } catch (IOException e) {
                    throw new CursorConversionException(e);
                }
            }
            return group;
        }
    };

    public static final CursorConverter<List<Group>> GROUP_LIST_CONVERTER = new CursorConverter<List<Group>>() {
        @Override
        public List<Group> fromCursor(Cursor cursor) {
            return readGroups(cursor);
        }

        private static List<Group> readGroups(Cursor cursor) {
            List<Group> groups = new LinkedList<>();
            int dataColumnIndex = cursor.getColumnIndex("data");
            TableContentMapper mapper = new TableContentMapper();

            // An empty cursor gives an empty list; one bad row throws and discards the groups
            // already read.
            if (cursor.moveToFirst()) {
                do {
                    String locationJson = cursor.getString(dataColumnIndex);
                    try {
                        Group group = mapper.readValue(locationJson, Group.class);
                        groups.add(group);
                    } catch (IOException e) {
                        throw new CursorConversionException(e);
                    }
                } while (cursor.moveToNext());
            }
            // The cursor is left open here; DatabaseQuery.setCursor closes it after conversion.
            return groups;
        }
    };

    public static final ContentValuesConverter<Group> CONTENT_VALUES_CONVERTER = new ContentValuesConverter<Group>() {
        @Override
        public ContentValues toContentValues(Group group) {
            // Capacity 3 covers id, data and the account_id that GroupDAODatabase.saveGroup adds.
            final ContentValues values = new ContentValues(3);
            values.put("id", group.getId());
            values.put("data", group.toJson());
            return values;
        }
    };
}
