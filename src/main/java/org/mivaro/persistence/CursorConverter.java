/*
 * Turns a query cursor into a result of type T, which DatabaseQuery stores.
 */
package org.mivaro.persistence;

import android.database.Cursor;

public interface CursorConverter<T> {
    T fromCursor(Cursor cursor);
}
