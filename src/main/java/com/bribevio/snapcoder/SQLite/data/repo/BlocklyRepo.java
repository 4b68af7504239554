package com.bribevio.snapcoder.SQLite.data.repo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bribevio.snapcoder.SQLite.data.DatabaseManager;
import com.bribevio.snapcoder.SQLite.data.model.Blockly;

import java.util.ArrayList;
import java.util.List;

public class BlocklyRepo {
    /*!
   * \file BlocklyRepo.java
   * \brief The BlocklyRepo class is used to interact with the Blockly table
   */

    /**
     * TAG
     */
    private final String TAG = BlocklyRepo.class.getSimpleName();

    /**
     * Blockly
     */
    private Blockly blockly;

    /**
     * Create Table Statement
     *
     * @return String
     */
    public static String createTable() {
        // The table stores the Blockly XML text next to its name, and BlocklyId is assigned by
        // SQLite when a row is inserted without one.
        return "CREATE TABLE Blockly("
                + "BlocklyId INTEGER PRIMARY KEY,"
                + "BlocklyName TEXT,"
                + "BlocklyXML TEXT" +
                ")";
    }

    /***
     * Insert
     * @param blockly blockly
     */
    public long insert(Blockly blockly) {
        // Definitions
        long indexOK = -1;
        // Opened here and closed before returning, keeping the manager's open count balanced.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Build the insert statement within a ContentValues
        ContentValues values = new ContentValues();
        values.put("BlocklyName", blockly.getBlocklyName());
        // Name and XML are written as given; a null value is stored as SQL NULL.
        values.put("BlocklyXML", blockly.getBlocklyXML());
        // Insert the new row, returning the primary key value of the new row
        indexOK = db.insert("Blockly", null, values);
        DatabaseManager.getInstance().closeDatabase();
        // Returns the new row's BlocklyId, or -1 when the insert failed.
        return indexOK;
    }

    /***
     * Update
     * @param blockly blockly
     */
    public int update(Blockly blockly) {
        // Definitions
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Build the Update statement within a ContentValues
        ContentValues values = new ContentValues();
        values.put("BlocklyName", blockly.getBlocklyName());
        values.put("BlocklyXML", blockly.getBlocklyXML());
        // The arguments for the Where clause
        String selection = "BlocklyId= ?";
        // A row is matched only by BlocklyId; an object whose id is not yet set matches only an
        // existing row with id 0.
        String[] selectionArgs = {String.valueOf(blockly.getBlocklyId())};
        // Update the row, returning the number of updated rows
        // BE AWARE a value of 0 means that no row was updated!!
        int count = db.update(
                "Blockly",          // The table to update
                values,             // The new column values
                selection,          // The columns for the WHERE clause
                selectionArgs);     // The values for the WHERE clause
        DatabaseManager.getInstance().closeDatabase();
        return count;
    }

    /**
     * delete
     *
     * @param blocklyId blocklyId
     */
    public void delete(int blocklyId) {
        // Get the Writable Database and invoke the .delete method
        DatabaseManager.getInstance().openDatabase().delete("Blockly", "BlocklyId= ?", new String[]{String.valueOf(blocklyId)});
        // The number of deleted rows is not returned, so a missing id is not reported.
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * getBlocklyList
     */
    public List<Blockly> getBlocklyList() {
        List<Blockly> blocklyList = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The SELECT rawQuery
        String query =
                "SELECT "
                        + "Blockly.BlocklyId, "
                        + "Blockly.BlocklyName, "
                        + "Blockly.BlocklyXML"
                        + " From Blockly"
                        + " ORDER BY Blockly.BlocklyId ASC";
        // Execute the raw query and store the results in a Cursor.
        Cursor cursor = db.rawQuery(query, null);
        // Fetch the records
        // Looping through all rows and adding to the List
        if (cursor.moveToFirst()) {
            // Runs only when moveToFirst found a row, so an empty table gives an empty list.
            do {
                // Create a temporary object to add to the List
                Blockly blockly = new Blockly();
                blockly.setBlocklyId(cursor.getInt(cursor.getColumnIndex("BlocklyId")));
                blockly.setBlocklyName(cursor.getString(cursor.getColumnIndex("BlocklyName")));
                // A NULL BlocklyXML column comes back from getString as null.
                blockly.setBlocklyXML(cursor.getString(cursor.getColumnIndex("BlocklyXML")));
                blocklyList.add(blockly);
            } while (cursor.moveToNext());
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return blocklyList;
    }
}
