/*
 * Stores and reads rows of the DoNotShow table, each pairing a location name with a ShowAgain text
 * value. createTable supplies the schema statement. The other methods each open the database
 * through DatabaseManager, run one insert, update, delete or select, and call closeDatabase before
 * returning, so no connection is held between calls. Values pass in and out as DoNotShow objects;
 * only getDoNotShowList builds new ones, from a cursor.
 */
package com.bribevio.snapcoder.SQLite.data.repo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bribevio.snapcoder.SQLite.data.DatabaseManager;
import com.bribevio.snapcoder.SQLite.data.model.DoNotShow;

import java.util.ArrayList;
import java.util.List;

public class DoNotShowRepo
{
    private final String TAG = DoNotShowRepo.class.getSimpleName();
    private DoNotShow doNotShow;

    public DoNotShowRepo()
    {

    }
    /**
     * Builds CREATE TABLE DoNotShow(DoNotShowId INTEGER PRIMARY KEY,LocationName TEXT,ShowAgain
     * TEXT). As an INTEGER PRIMARY KEY the id is SQLite's rowid, so rows inserted without it get
     * the next id.
     */
    public static String createTable()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ")
                .append("DoNotShow")
                .append("(")
                .append("DoNotShowId INTEGER PRIMARY KEY")
                .append(",")
                .append("LocationName TEXT")
                .append(",")
                .append("ShowAgain TEXT")
                .append(")");

        return sb.toString();
    }

    // insert a do-not-show row into the DoNotShow table
    public long insert(DoNotShow doNotShow)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        ContentValues values = new ContentValues();

        values.put("LocationName", doNotShow.getLocationName());
        values.put("ShowAgain", doNotShow.getShowAgain());

        // The id is left out of the values so SQLite assigns it; the returned rowid is that new
        // DoNotShowId, or -1 if the insert fails.
        long dnsId = db.insert("DoNotShow", null, values);

        DatabaseManager.getInstance().closeDatabase();
        return dnsId;
    }
    public int update(DoNotShow doNotShow)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        ContentValues values = new ContentValues();


        values.put("LocationName", doNotShow.getLocationName());
        values.put("ShowAgain", doNotShow.getShowAgain());

        // Every column except the id is rewritten on the row whose DoNotShowId matches; the result
        // is the number of rows changed, 0 when no row has that id.
        int row = db.update(
                "DoNotShow",
                values,
                "DoNotShowId= ?",
                new String[]{String.valueOf(doNotShow.getDoNotShowId())});

        DatabaseManager.getInstance().closeDatabase();
        return row;
    }
    //Delete all do-not-show rows
    public void deleteAll()
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.delete("DoNotShow", null, null);
        DatabaseManager.getInstance().closeDatabase();
    }

    //Delete individual do-not-show row based on ID
    public void delete(int DoNotShowId)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        db.delete("DoNotShow", "DoNotShowId= ?", new String[]{String.valueOf(DoNotShowId)});
        DatabaseManager.getInstance().closeDatabase();
    }

    public List<DoNotShow> getDoNotShowList()
    {
        List<DoNotShow> DoNotShowList = new ArrayList<>();

        String selectQuery = "SELECT DoNotShow.DoNotShowId, DoNotShow.LocationName, DoNotShow.ShowAgain " + "From DoNotShow " +
                "ORDER BY DoNotShow.DoNotShowId ASC";

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        Cursor c = db.rawQuery(selectQuery, null);

        // moveToFirst is false for an empty table, which leaves the list empty rather than null;
        // rows come back in ascending id order.
        if (c.moveToFirst())
        {
            do
            {
                DoNotShow dnsObj = new DoNotShow();

                dnsObj.setDoNotShowId(c.getInt(c.getColumnIndex("DoNotShowId")));
                dnsObj.setLocationName(c.getString(c.getColumnIndex("LocationName")));
                dnsObj.setShowAgain(c.getString(c.getColumnIndex("ShowAgain")));

                DoNotShowList.add(dnsObj);
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();

        return DoNotShowList;
    }
}
