/*
 * Shares one writable database across callers by counting opens. Each openDatabase must be paired
 * with one closeDatabase. The first open takes the helper's writable database, later opens return
 * that same object, and only the close that brings the count back to zero closes it.
 */
package com.bribevio.snapcoder.SQLite.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//Singleton that shares one reference-counted database connection across all activities and fragments.
public class DatabaseManager {

    private Integer mOpenCounter = 0;
    private static SQLiteOpenHelper mDatabaseHelper;
    private static DatabaseManager instance;
    private SQLiteDatabase mDatabase;

    /**
     * A second call is ignored, so the helper from the first call stays in use.
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager();
            mDatabaseHelper = helper;
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            // getInstance cannot be used before App.onCreate has called initializeInstance.
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        mOpenCounter++;
        // Example: open, open, close leaves the count at 1, so the connection stays open for the
        // remaining user.
        if(mOpenCounter == 1) {
            // Opening new database
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        mOpenCounter--;
        if(mOpenCounter == 0) {
            // Closing database
            mDatabase.close();
        }
    }
}
