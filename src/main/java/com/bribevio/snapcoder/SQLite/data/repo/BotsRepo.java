/*
 * Stores and reads robot records in the SQLite Bots table through the shared DatabaseManager
 * connection. createTable supplies the table definition. insert and update copy every Bots field
 * into a ContentValues keyed by column name. GetBots and GetBot copy each cursor row back into a
 * new Bots object. Every method opens the database first and calls closeDatabase before it
 * returns, so each call stands alone and none keeps a connection for the next.
 */
package com.bribevio.snapcoder.SQLite.data.repo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bribevio.snapcoder.SQLite.data.DatabaseManager;
import com.bribevio.snapcoder.SQLite.data.model.Bots;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no state between calls: each public method takes its input as arguments and builds its own
 * ContentValues, query and cursor.
 */
public class BotsRepo {
    /*!
   * \file BotsRepo.java
   * \brief The BotsRepo class is used to interact with the Bots table
   */

    /**
     * TAG
     */
    private final String TAG = BotsRepo.class.getSimpleName();

    /**
     * Bots
     */
    private Bots bots;

    /**
     * Create Table Statement
     *
     * @return String
     */
    public static String createTable() {
        // BotId is declared INTEGER PRIMARY KEY, so SQLite makes it the rowid and fills it in when
        // insert leaves it out. The four Soft and Hard 360 columns are REAL and are read back with
        // getFloat, while the Configuration, Calibrated and TimeDriven columns hold integers.
        // SQLite type names ignore case, so CalibratedTurnRight Integer gets the same integer
        // affinity as the rest.
        return "CREATE TABLE Bots("
                + "BotId INTEGER PRIMARY KEY,"
                + "BotAddress TEXT,"
                + "LeftTurnSoft360 REAL,"
                + "RightTurnSoft360 REAL,"
                + "LeftTurnHard360 REAL,"
                + "RightTurnHard360 REAL,"
                + "TurningDirection TEXT,"
                + "ReverseTurningDirection TEXT,"
                + "StraightConfiguration INTEGER,"
                + "ReverseConfiguration INTEGER,"
                + "Name TEXT,"
                + "Icon TEXT,"
                + "CalibratedStraight INTEGER,"
                + "CalibratedReverse INTEGER,"
                + "CalibratedSpinLeft INTEGER,"
                + "CalibratedSpinRight INTEGER,"
                + "CalibratedTurnLeft INTEGER,"
                + "CalibratedTurnRight Integer,"
                + "TimeDriven INTEGER"
                + ")";
    }

    /***
     * Insert
     * @param bots bots
     */
    public long insert(Bots bots) {
        // Definitions
        long indexOK = -1;
        // Taken from the shared DatabaseManager and handed back by the closeDatabase call below,
        // so each open here is matched by one close.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Build the insert statement within a ContentValues
        ContentValues values = new ContentValues();
        // BotId is not put, so SQLite assigns the next rowid. Keys are column names, so the order
        // of these puts need not follow the CREATE TABLE order.
        values.put("BotAddress", bots.getBotAddress());
        // The model's name and icon fields go to the columns Name and Icon, and GetBots and GetBot
        // map those same columns back to the same setters.
        values.put("Name", bots.getBotsName());
        values.put("Icon", bots.getBotIcon());
        values.put("LeftTurnSoft360", bots.getLeftTurnSoft360());
        values.put("RightTurnSoft360", bots.getRightTurnSoft360());
        values.put("LeftTurnHard360", bots.getLeftTurnHard360());
        values.put("RightTurnHard360", bots.getRightTurnHard360());
        values.put("TurningDirection", bots.getTurningDirection());
        values.put("ReverseTurningDirection", bots.getReverseTurningDirection());
        values.put("StraightConfiguration", bots.getStraightConfiguration());
        values.put("ReverseConfiguration", bots.getReverseConfiguration());
        values.put("CalibratedStraight", bots.getCalibratedStraight());
        values.put("CalibratedReverse", bots.getCalibratedReverse());
        values.put("CalibratedSpinLeft", bots.getCalibratedSpinLeft());
        values.put("CalibratedSpinRight", bots.getCalibratedSpinRight());
        values.put("CalibratedTurnLeft", bots.getCalibratedTurnLeft());
        values.put("CalibratedTurnRight", bots.getCalibratedTurnRight());
        values.put("TimeDriven", bots.getTimeDriven());
        // Insert the new row, returning the primary key value of the new row
        indexOK = db.insert("Bots", null, values);
        // Released before returning, so the method holds no open handle after it ends.
        DatabaseManager.getInstance().closeDatabase();
        // The new row's BotId, or -1 when SQLiteDatabase.insert reports an error, so a caller can
        // test for -1 to detect a failed insert.
        return indexOK;
    }

    /***
     * Update
     * @param bots bots
     */
    public int update(Bots bots) {
        // Definitions
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Build the Update statement within a ContentValues
        ContentValues values = new ContentValues();
        // All eighteen data columns are written. Every stored field is therefore replaced by the
        // object's current value, not only the ones the caller changed, and a null field clears
        // its column.
        values.put("BotAddress", bots.getBotAddress());
        values.put("Name", bots.getBotsName());
        values.put("Icon", bots.getBotIcon());
        values.put("LeftTurnSoft360", bots.getLeftTurnSoft360());
        values.put("RightTurnSoft360", bots.getRightTurnSoft360());
        values.put("LeftTurnHard360", bots.getLeftTurnHard360());
        values.put("RightTurnHard360", bots.getRightTurnHard360());
        values.put("TurningDirection", bots.getTurningDirection());
        values.put("ReverseTurningDirection", bots.getReverseTurningDirection());
        values.put("StraightConfiguration", bots.getStraightConfiguration());
        values.put("ReverseConfiguration", bots.getReverseConfiguration());
        values.put("CalibratedStraight", bots.getCalibratedStraight());
        values.put("CalibratedReverse", bots.getCalibratedReverse());
        values.put("CalibratedSpinLeft", bots.getCalibratedSpinLeft());
        values.put("CalibratedSpinRight", bots.getCalibratedSpinRight());
        values.put("CalibratedTurnLeft", bots.getCalibratedTurnLeft());
        values.put("CalibratedTurnRight", bots.getCalibratedTurnRight());
        values.put("TimeDriven", bots.getTimeDriven());
        // The arguments for the Where clause
        String selection = "BotId= ?";
        // The row is chosen only by the object's BotId. A Bots whose id was never set from a saved
        // row keeps whatever id it holds and will match no row or the wrong one.
        String[] selectionArgs = {String.valueOf(bots.getBotId())};
        // Update the row, returning the number of updated rows
        // BE AWARE a value of 0 means that no row was updated!!
        int count = db.update(
                "Bots",         // The table to update
                values,         // The new column values
                selection,      // The columns for the WHERE clause
                selectionArgs);   // The values for the WHERE clause
        DatabaseManager.getInstance().closeDatabase();
        // Because BotId is the primary key, this is 1 when the id exists and 0 when no row
        // matched.
        return count;
    }

    /**
     * Delete ALL
     */
    public void deleteAll() {
        // Get the Writable Database and invoke the .delete method
        DatabaseManager.getInstance().openDatabase().delete("Bots", null, null);
        // A null where clause makes delete remove every row of Bots, and this method touches no
        // other table.
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * delete
     *
     * @param botId botId
     */
    public void delete(String botId) {
        // Get the Writable Database and invoke the .delete method
        DatabaseManager.getInstance().openDatabase().delete("Bots", "BotId= ?", new String[]{String.valueOf(botId)});
        // The id arrives as a String and is bound as text. SQLite applies BotId's integer affinity
        // to it before comparing, so the text 12 matches the row with BotId 12.
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * BOTS
     *
     * @return bots
     */
    public List<Bots> GetBots() {
        // Starts empty and is returned as is when the table has no rows, so callers get an empty
        // list, not null.
        List<Bots> botsList = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The SELECT rawQuery
        String query =
                "SELECT Bots.BotId, "
                        + "Bots.BotAddress, "
                        + "Bots.Name, "
                        + "Bots.Icon, "
                        + "Bots.LeftTurnSoft360, "
                        + "Bots.RightTurnSoft360, "
                        + "Bots.LeftTurnHard360, "
                        + "Bots.RightTurnHard360, "
                        + "Bots.TurningDirection, "
                        + "Bots.ReverseTurningDirection, "
                        + "Bots.StraightConfiguration, "
                        + "Bots.ReverseConfiguration, "
                        + "Bots.CalibratedStraight, "
                        + "Bots.CalibratedReverse, "
                        + "Bots.CalibratedSpinLeft, "
                        + "Bots.CalibratedSpinRight, "
                        + "Bots.CalibratedTurnLeft, "
                        + "Bots.CalibratedTurnRight, "
                        + "Bots.TimeDriven "
                        + "FROM Bots"
                        + " ORDER BY Bots.BotId ASC";
        // Execute the raw query and store the results in a Cursor.
        Cursor cursor = db.rawQuery(query, null);
        // Fetch the records
        // Looping through all rows and adding to the List
        if (cursor.moveToFirst()) {
            // moveToFirst returns false on an empty result and skips this loop. Otherwise each
            // pass reads the current row, and moveToNext returns false once it passes the last
            // row.
            do {
                // Create a temporary object to add to the List
                Bots bots = new Bots();
                // Columns are looked up by name, so this mapping does not depend on their position
                // in the SELECT list. Every name read here is selected above, so none of the
                // lookups returns -1.
                bots.setBotId(cursor.getInt(cursor.getColumnIndex("BotId")));
                bots.setBotAddress(cursor.getString(cursor.getColumnIndex("BotAddress")));
                bots.setBotsName(cursor.getString(cursor.getColumnIndex("Name")));
                bots.setBotIcon(cursor.getString(cursor.getColumnIndex("Icon")));
                // The REAL turn columns come back as float through getFloat.
                bots.setLeftTurnSoft360(cursor.getFloat(cursor.getColumnIndex("LeftTurnSoft360")));
                bots.setRightTurnSoft360(cursor.getFloat(cursor.getColumnIndex("RightTurnSoft360")));
                bots.setLeftTurnHard360(cursor.getFloat(cursor.getColumnIndex("LeftTurnHard360")));
                bots.setRightTurnHard360(cursor.getFloat(cursor.getColumnIndex("RightTurnHard360")));
                bots.setTurningDirection(cursor.getString(cursor.getColumnIndex("TurningDirection")));
                bots.setReverseTurningDirection(cursor.getString(cursor.getColumnIndex("ReverseTurningDirection")));
                bots.setStraightConfiguration(cursor.getInt(cursor.getColumnIndex("StraightConfiguration")));
                bots.setReverseConfiguration(cursor.getInt(cursor.getColumnIndex("ReverseConfiguration")));
                bots.setCalibratedStraight(cursor.getInt(cursor.getColumnIndex("CalibratedStraight")));
                bots.setCalibratedReverse(cursor.getInt(cursor.getColumnIndex("CalibratedReverse")));
                bots.setCalibratedSpinLeft(cursor.getInt(cursor.getColumnIndex("CalibratedSpinLeft")));
                bots.setCalibratedSpinRight(cursor.getInt(cursor.getColumnIndex("CalibratedSpinRight")));
                bots.setCalibratedTurnLeft(cursor.getInt(cursor.getColumnIndex("CalibratedTurnLeft")));
                bots.setCalibratedTurnRight(cursor.getInt(cursor.getColumnIndex("CalibratedTurnRight")));
                bots.setTimeDriven(cursor.getInt(cursor.getColumnIndex("TimeDriven")));
                botsList.add(bots);
            } while (cursor.moveToNext());
        }
        // The cursor is closed before the database is released, undoing the open steps in reverse
        // order.
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        // Rows come back in ascending BotId order because of the ORDER BY.
        return botsList;
    }

    /**
     * GetBot
     *
     * @param botsAddress botsAddress
     * @return bots
     */
    public List<Bots> GetBot(String botsAddress) {
        // Same columns and mapping as GetBots, but only rows whose BotAddress equals the argument
        // are returned. BotAddress has no unique constraint, so the list may hold zero, one or
        // several bots.
        List<Bots> botsList = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The SELECT rawQuery
        String query =
                "SELECT Bots.BotId, "
                        + "Bots.BotAddress, "
                        + "Bots.Name, "
                        + "Bots.Icon, "
                        + "Bots.LeftTurnSoft360, "
                        + "Bots.RightTurnSoft360, "
                        + "Bots.LeftTurnHard360, "
                        + "Bots.RightTurnHard360, "
                        + "Bots.TurningDirection, "
                        + "Bots.ReverseTurningDirection, "
                        + "Bots.StraightConfiguration, "
                        + "Bots.ReverseConfiguration, "
                        + "Bots.CalibratedStraight, "
                        + "Bots.CalibratedReverse, "
                        + "Bots.CalibratedSpinLeft, "
                        + "Bots.CalibratedSpinRight, "
                        + "Bots.CalibratedTurnLeft, "
                        + "Bots.CalibratedTurnRight, "
                        + "Bots.TimeDriven "
                        + "FROM Bots"
                        + " WHERE Bots.BotAddress = ?"
                        + " ORDER BY Bots.BotId ASC";
        // Execute the raw query and store the results in a Cursor.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(botsAddress)});
        // Fetch the records
        // Looping through all rows and adding to the List
        if (cursor.moveToFirst()) {
            // The address was bound through the ? placeholder, so its text is compared as a value
            // and not read as SQL. String.valueOf turns a null address into the four-letter text
            // null, which does not match rows whose BotAddress is SQL NULL.
            do {
                // Create a temporary object to add to the List
                Bots bots = new Bots();
                // This column-to-field copy is the same as the one in GetBots, so a change to one
                // mapping needs the same change in the other.
                bots.setBotId(cursor.getInt(cursor.getColumnIndex("BotId")));
                bots.setBotAddress(cursor.getString(cursor.getColumnIndex("BotAddress")));
                bots.setBotsName(cursor.getString(cursor.getColumnIndex("Name")));
                bots.setBotIcon(cursor.getString(cursor.getColumnIndex("Icon")));
                bots.setLeftTurnSoft360(cursor.getFloat(cursor.getColumnIndex("LeftTurnSoft360")));
                bots.setRightTurnSoft360(cursor.getFloat(cursor.getColumnIndex("RightTurnSoft360")));
                bots.setLeftTurnHard360(cursor.getFloat(cursor.getColumnIndex("LeftTurnHard360")));
                bots.setRightTurnHard360(cursor.getFloat(cursor.getColumnIndex("RightTurnHard360")));
                bots.setTurningDirection(cursor.getString(cursor.getColumnIndex("TurningDirection")));
                bots.setReverseTurningDirection(cursor.getString(cursor.getColumnIndex("ReverseTurningDirection")));
                bots.setStraightConfiguration(cursor.getInt(cursor.getColumnIndex("StraightConfiguration")));
                bots.setReverseConfiguration(cursor.getInt(cursor.getColumnIndex("ReverseConfiguration")));
                bots.setCalibratedStraight(cursor.getInt(cursor.getColumnIndex("CalibratedStraight")));
                bots.setCalibratedReverse(cursor.getInt(cursor.getColumnIndex("CalibratedReverse")));
                bots.setCalibratedSpinLeft(cursor.getInt(cursor.getColumnIndex("CalibratedSpinLeft")));
                bots.setCalibratedSpinRight(cursor.getInt(cursor.getColumnIndex("CalibratedSpinRight")));
                bots.setCalibratedTurnLeft(cursor.getInt(cursor.getColumnIndex("CalibratedTurnLeft")));
                bots.setCalibratedTurnRight(cursor.getInt(cursor.getColumnIndex("CalibratedTurnRight")));
                bots.setTimeDriven(cursor.getInt(cursor.getColumnIndex("TimeDriven")));
                botsList.add(bots);
            } while (cursor.moveToNext());
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        // Empty when no stored bot has this address, and never null.
        return botsList;
    }
}
