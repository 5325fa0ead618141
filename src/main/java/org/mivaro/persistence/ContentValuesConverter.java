/*
 * Turns an object into the column values used for a database insert.
 */
package org.mivaro.persistence;

import android.content.ContentValues;

public interface ContentValuesConverter<T> {
    ContentValues toContentValues(T object);
}
