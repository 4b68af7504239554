package com.bribevio.snapcoder.SQLite.data.repo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bribevio.snapcoder.SQLite.data.DatabaseManager;
import com.bribevio.snapcoder.SQLite.data.model.BlocklyName;

import java.util.ArrayList;
import java.util.List;

public class BlocklyNameRepo {
    /*!
   * \file BlocklyNameRepo.java
   * \brief The BlocklyNameRepo class is used to interact with the BlocklyName table
   */

    /**
     * TAG
     */
    private final String TAG = BlocklyNameRepo.class.getSimpleName();

    /**
     * BlocklyName
     */
    private BlocklyName blocklyName;

    /**
     * Create Table Statement
     *
     * @return String
     */
    public static String createTable() {
        // BlocklyId is an INTEGER PRIMARY KEY, so SQLite assigns it on insert when no value is
        // given; insert relies on this and never supplies an id.
        return "CREATE TABLE BlocklyName("
                + "BlocklyId INTEGER PRIMARY KEY,"
                + "BlocklyName TEXT" +
                ")";
    }

    /***
     * Insert
     * @param blocklyName blocklyName
     */
    public long insert(BlocklyName blocklyName) {
        // Definitions
        long indexOK = -1;
        // Each openDatabase call here is paired with one closeDatabase before returning, so the
        // manager's open and close calls stay balanced.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Build the insert statement within a ContentValues
        ContentValues values = new ContentValues();
        // Only the name is written; the id on the passed object is ignored and the new row gets a
        // fresh key.
        values.put("BlocklyName", blocklyName.getBlocklyName());
        // Insert the new row, returning the primary key value of the new row
        indexOK = db.insert("BlocklyName", null, values);
        DatabaseManager.getInstance().closeDatabase();
        // Holds the new row's key, or -1 if SQLiteDatabase.insert failed.
        return indexOK;
    }

    /***
     * Update
     * @param blocklyName blocklyName
     */
    public int update(BlocklyName blocklyName) {
        // Definitions
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Build the Update statement within a ContentValues
        ContentValues values = new ContentValues();
        values.put("BlocklyName", blocklyName.getBlocklyName());
        // The arguments for the Where clause
        String selection = "BlocklyId= ?";
        // The id goes in as a bound argument, so a name or id value cannot alter the WHERE clause.
        String[] selectionArgs = {String.valueOf(blocklyName.getBlocklyId())};
        // Update the row, returning the number of updated rows
        // BE AWARE a value of 0 means that no row was updated!!
        int count = db.update(
                "BlocklyName",          // The table to update
                values,                 // The new column values
                selection,              // The columns for the WHERE clause
                selectionArgs);         // The values for the WHERE clause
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
        DatabaseManager.getInstance().openDatabase().delete("BlocklyName", "BlocklyId= ?", new String[]{String.valueOf(blocklyId)});
        // Deleting an id that does not exist removes nothing and raises no error; the caller
        // cannot tell, because the row count is discarded.
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * getBlocklyName
     */
    public List<BlocklyName> getBlocklyName() {
        List<BlocklyName> blocklyNameList = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The SELECT rawQuery
        String query =
                "SELECT BlocklyName.BlocklyId, " +
                        "BlocklyName.BlocklyName" +
                        " From BlocklyName"
                        + " ORDER BY BlocklyName.BlocklyId ASC";
        // Execute the raw query and store the results in a Cursor.
        Cursor cursor = db.rawQuery(query, null);
        // Fetch the records
        // Looping through all rows and adding to the List
        if (cursor.moveToFirst()) {
            // moveToFirst returns false on an empty table, so the loop is skipped and an empty
            // list, never null, is returned.
            do {
                // Create a temporary object to add to the List
                BlocklyName blocklyname = new BlocklyName();
                // getColumnIndex resolves by name, so these reads stay correct even if the SELECT
                // column order changes, as long as the names match.
                blocklyname.setBlocklyId(cursor.getInt(cursor.getColumnIndex("BlocklyId")));
                blocklyname.setBlocklyName(cursor.getString(cursor.getColumnIndex("BlocklyName")));
                blocklyNameList.add(blocklyname);
            } while (cursor.moveToNext());
        }
        // The cursor is closed before the database is released, so no cursor outlives the
        // connection.
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return blocklyNameList;
    }
}
