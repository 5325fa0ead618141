/*
 * Holds the settings of one table query together with the converter that turns its cursor into a
 * result. Database.query reads the table, columns and where fields, then calls setCursor; after
 * that, getResult returns the converted value.
 */
package org.mivaro.persistence;

import android.database.Cursor;

public class DatabaseQuery<T> {

    private CursorConverter<T> converter;
    private T result;

    private String tableName;
    private String[] columns;
    private String whereClause;
    private String[] whereArgs;

    public DatabaseQuery(String tableName, CursorConverter<T> converter) {
        this.tableName = tableName;
        this.converter = converter;
    }

    public String getTableName() {
        return tableName;
    }

    public String[] getColumns() {
        return columns;
    }

    public void setColumns(String... columns) {
        this.columns = columns;
    }

    public String getWhereClause() {
        return whereClause;
    }

    public void setWhereClause(String whereClause) {
        this.whereClause = whereClause;
    }

    public String[] getWhereArgs() {
        return whereArgs;
    }

    public void setWhereArgs(String[] whereArgs) {
        this.whereArgs = whereArgs;
    }


    /**
     * Null until setCursor stores a value, and also when the converter returns null, as the
     * single-object converters do for an empty cursor.
     */
    public T getResult() {
        return result;
    }

    public void setCursor(Cursor cursor) {
        try {
           // A CursorConversionException is swallowed here, leaving result as it was (null for a
           // new query), and the cursor is still closed below.
           this.result = this.converter.fromCursor(cursor);
        } catch (CursorConversionException ignored) {
        }

        if (cursor != null) {
            cursor.close();
        }
    }
}
