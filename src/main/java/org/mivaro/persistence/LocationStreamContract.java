/*
 * Maps a location's stream to and from a table row with two columns, the location id and a "data"
 * text value. Reading parses the first row's data as a JSON array with TableContentMapper and
 * merges the decoded items into a new LocationStream. Writing stores the stream's summarize()
 * output under "data".
 */
package org.mivaro.persistence;

import android.database.Cursor;
import android.content.ContentValues;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.mivaro.content.LocationStream;
import org.mivaro.content.StreamItem;
import org.mivaro.content.deserialization.TableContentMapper;

public class LocationStreamContract {

    // The "data" column holds a JSON array of stream items.
    private static LocationStream readStream(Cursor cursor) {
        // An empty cursor skips the block below, so the result is an empty stream rather than
        // null; rows after the first are never read.
        LocationStream firstStream = new LocationStream();

        if (cursor.moveToFirst()) {
            String data =
                    cursor.getString(cursor.getColumnIndex("data"));

            TableContentMapper mapper = new TableContentMapper();

            try {
                JsonNode root = mapper.readTree(data);
                List<StreamItem> items = new LinkedList<>();

                for (final JsonNode node : root) {
                    // JSON null entries, and items the mapper decodes to null, are dropped instead
                    // of failing the whole stream.
                    if (!node.isNull()) {
                        StreamItem item = mapper.<StreamItem>readValue(node, StreamItem.class);
                        if (item != null) items.add(item);
                    }
                }

                firstStream.mergeItems(items);
            } catch (IOException e) {
                // Malformed JSON reaches the caller of fromCursor as an unchecked
                // CursorConversionException.
                throw new CursorConversionException(e);
            }
        }

        return firstStream;
    }

    public static final CursorConverter<LocationStream> cursorConverter =
            new CursorConverter<LocationStream>() {
                @Override
                public LocationStream fromCursor(Cursor cursor) {
                    return readStream(cursor);
                }
            };

    public static final ContentValuesConverter<LocationStream> contentValuesConverter =
            new ContentValuesConverter<LocationStream>() {
                @Override
                public ContentValues toContentValues(LocationStream stream) {
                    ContentValues values = new ContentValues(2);
                    values.put("id", stream.getLocation().getId());
                    values.put("data", stream.summarize());
                    return values;
                }
            };
}
