/*
 * Wraps one SQLite database file behind static insert, delete and query helpers that the DAOs
 * call. The helper object lives in a static field that the constructor sets on first use, so
 * callers create a Database before using the static methods. A query runs the table, columns and
 * where clause held by a DatabaseQuery, then hands the cursor back to that query for conversion.
 */
package org.mivaro.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;

import org.mivaro.utils.BaseApplication;

public class Database {
    /**
     * Shared by all Database instances and static methods. It stays null until the first
     * constructor call, and the static methods use it without a check.
     */
    public static OpenHelper openHelper;

    public Database() {
        // Later constructions reuse the existing helper, so only the first one creates an
        // OpenHelper.
        if (openHelper == null) {
            openHelper = new OpenHelper(this, BaseApplication.getAppContext());
        }
    }

    public static void insert(String tableName, ContentValues values) throws SQLException {
        // getWritableDatabase opens the file on first call, running onCreate or onUpgrade as
        // needed.
        openHelper.getWritableDatabase().insert(tableName, null, values);
    }

    public static void delete(String tableName, String whereClause, String[] whereValues) throws SQLException {
        openHelper.getWritableDatabase().delete(tableName, whereClause, whereValues);
    }

    public static void query(DatabaseQuery query) throws SQLException {
        // Null columns select every column. Grouping, having, order and limit are all left unset,
        // so rows come back in whatever order SQLite gives.
        Cursor cursor = openHelper.getWritableDatabase().query(query.getTableName(), query.getColumns(), query.getWhereClause(), query.getWhereArgs(), null, null, null, null);

        try {
            // setCursor converts the cursor into the query's result and closes it; a
            // CursorConversionException reaching this point becomes a checked SQLException.
            query.setCursor(cursor);
        } catch (CursorConversionException e) {
            throw new SQLException(e);
        }
    }

    public static class OpenHelper extends SQLiteOpenHelper{
    	/**
    	 * With version 2, a new install gets the schema from onCreate, and a file with an older
    	 * version goes through onUpgrade.
    	 */
    	private static final String DATABASE_NAME = "tableproject-content.db";
        /**
         * Version 2 added lesson notes.
         */
        private static final int DATABASE_VERSION = 2;
    	
    	private final Database database;
    	
		public OpenHelper(Database database, Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.database = database;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
            // Each table keeps the object as JSON in data with UNIQUE(id) ON CONFLICT REPLACE, so
            // inserting an existing id replaces that row instead of failing.
            String createChurchesTable = "CREATE TABLE churches (id INTEGER, data TEXT, UNIQUE(id) ON CONFLICT REPLACE);";
            String createListOfCampuses = "CREATE TABLE campus (id INTEGER,account_id INTEGER,data TEXT, UNIQUE(id) ON CONFLICT REPLACE);";
            String createListOfGroups = "CREATE TABLE groups (id INTEGER, account_id INTEGER, data TEXT, UNIQUE(id) ON CONFLICT REPLACE);";
            String createLocationStreamsTable = "CREATE TABLE location_streams (id INTEGER, data TEXT, UNIQUE(id) ON CONFLICT REPLACE);";
            String createNotesTable = "CREATE TABLE notes (id INTEGER,user_id INTEGER,data TEXT, UNIQUE(id) ON CONFLICT REPLACE);";
			db.execSQL(createChurchesTable);
			db.execSQL(createListOfCampuses);
			db.execSQL(createListOfGroups);
            db.execSQL(createLocationStreamsTable);
            db.execSQL(createNotesTable);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The notes table only exists from version 2 on
			if (oldVersion <= 1) {
                // A version 1 file gets the notes table with the same definition onCreate uses, so
                // upgraded and new installs end with the same notes schema.
                String createNotesTable = "CREATE TABLE notes (id INTEGER,user_id INTEGER,data TEXT, UNIQUE(id) ON CONFLICT REPLACE);";
                db.execSQL(createNotesTable);
            }
		}
    	
    }
}
