/*
 * Keeps version numbers in a one-column Version table and offers insert, update, delete and an
 * ordered read over it. Each method opens the database through DatabaseManager, runs its statement
 * and calls closeDatabase. GetVersion turns each stored value back into a Version object.
 */
package com.bribevio.snapcoder.SQLite.data.repo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bribevio.snapcoder.SQLite.data.DatabaseManager;
import com.bribevio.snapcoder.SQLite.data.model.Version;

import java.util.ArrayList;
import java.util.List;

public class VersionRepo
{
    private final String TAG = VersionRepo.class.getSimpleName();
    private Version version;

    public VersionRepo()
    {
    }

    //Version table
    public static String createTable()
    {
        // Yields CREATE TABLE Version(VersionId NUMERIC PRIMARY KEY). Since the key is NUMERIC
        // rather than INTEGER it is not the rowid, and each VersionId must be unique.
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ")
                .append("Version")
                .append("(")
                .append("VersionId NUMERIC PRIMARY KEY")
                .append(")");

        return sb.toString();
    }

    public long insert(Version version)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        ContentValues values = new ContentValues();

        values.put("VersionId", version.getVersionId());


        // The id comes from the caller, so the returned value is the row's internal rowid rather
        // than VersionId. It is -1 when the insert fails, for instance for a VersionId already
        // stored.
        long verId = db.insert("Version", null, values);

        DatabaseManager.getInstance().closeDatabase();
        return verId;
    }

    //Update version
    public int update(Version version)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        ContentValues values = new ContentValues();

        values.put("VersionId", version.getVersionId());


        // The same VersionId is both the new value and the match, so the count returned, 1 or 0,
        // tells whether that version is stored.
        int row = db.update(
                "Version",
                values,
                "VersionId= ?",
                new String[]{String.valueOf(version.getVersionId())});

        DatabaseManager.getInstance().closeDatabase();
        return row;
    }

    //Delete all versions
    public void deleteAll()
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        db.delete("Version", null, null);

        DatabaseManager.getInstance().closeDatabase();
    }

    //Delete version
    public void delete(String versionID)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        db.delete("Version", "VersionId= ?", new String[]{String.valueOf(versionID)});

        DatabaseManager.getInstance().closeDatabase();
    }

    //Get the list of versions from the database
    public List<Version> GetVersion()
    {
        List<Version> verList = new ArrayList<>();

        final String selectQuery = "SELECT " +
                "Version" + "." + "VersionId" + " " +
                "FROM " + "Version" + " " +
                "ORDER BY " + "Version" + "." + "VersionId" + " ASC";


        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        Cursor c = db.rawQuery(selectQuery, null);

        // Values come back in ascending VersionId order and are read as int; an empty table gives
        // an empty list.
        if (c.moveToFirst())
        {
            do
            {
                Version ver2 = new Version();

                ver2.setVersionId(c.getInt(c.getColumnIndex("VersionId")));

                verList.add(ver2);
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();

        return verList;
    }
}
