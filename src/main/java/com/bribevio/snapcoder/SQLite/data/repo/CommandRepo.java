package com.bribevio.snapcoder.SQLite.data.repo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bribevio.snapcoder.SQLite.data.DatabaseManager;
import com.bribevio.snapcoder.SQLite.data.model.Command;

import java.util.ArrayList;
import java.util.List;

public class CommandRepo {
    /*!
   * \file CommandRepo.java
   * \brief The CommandRepo class is used to interact with the Command table
   */

    /**
     * TAG
     */
    private final String TAG = CommandRepo.class.getSimpleName();

    /**
     * Command
     */
    private Command command;

    /**
     * Create Table Statement
     *
     * @return String
     */
    public static String createTable() {
        // SubroutineId is a foreign key to Subroutine. Rows carry CommandOrder for sequencing
        // within a subroutine.
        return "CREATE TABLE Command("
                + "SubroutineId INTEGER, "
                + "CommandId INTEGER PRIMARY KEY,"
                + "CommandType TEXT, "
                + "Duration REAL, "
                + "CommandOrder INTEGER, "
                + "Iteration REAL, "
                + "Command TEXT, "
                + "Speed TEXT, "
                + "Comment TEXT, "
                + "FOREIGN KEY(SubroutineId)"
                + "REFERENCES Subroutine(SubroutineId)"
                + ")";
    }

    /***
     * Insert
     * @param command command
     */
    public long insert(Command command) {
        // Definitions
        long indexOK = -1;
        // Opened and released within this call.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Build the insert statement within a ContentValues
        ContentValues values = new ContentValues();
        values.put("SubroutineId", command.getSubroutineId());
        values.put("CommandType", command.getCommandType());
        values.put("Duration", command.getDuration());
        values.put("CommandOrder", command.getCommandOrder());
        // Iteration is declared REAL but read back with getInt in getCommand, so a fractional
        // value like 2.5 returns as 2.
        values.put("Iteration", command.getIteration());
        // The model's getCommandSQL value is stored in the column named Command.
        values.put("Command", command.getCommandSQL());
        values.put("Speed", command.getSpeed());
        values.put("Comment", command.getComment());
        // Insert the new row, returning the primary key value of the new row
        indexOK = db.insert("Command", null, values);
        DatabaseManager.getInstance().closeDatabase();
        // Returns the new CommandId, or -1 on failure.
        return indexOK;
    }

    /**
     * Delete ALL
     */
    public void deleteAll() {
        // Get the Writable Database and invoke the .delete method
        DatabaseManager.getInstance().openDatabase().delete("Command", null, null);
        // Removes every command in all subroutines.
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * delete
     *
     * @param commandId commandId
     */
    public void delete(int commandId) {
        // Get the Writable Database and invoke the .delete method
        DatabaseManager.getInstance().openDatabase().delete("Command", "CommandId= ?", new String[]{String.valueOf(commandId)});
        // Only the Command row is removed; CommandBots rows that refer to it stay.
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * getCommand
     */
    public List<Command> getCommand() {
        List<Command> cmdList = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The SELECT rawQuery
        String query =
                "SELECT Command.CommandId, "
                        + "Command.SubroutineId, "
                        + "Command.CommandType, "
                        + "Command.Duration, "
                        + "Command.CommandOrder, "
                        + "Command.Iteration, "
                        + "Command.Command, "
                        + "Command.Speed, "
                        + "Command.Comment"
                        + " FROM Command"
                        + " ORDER BY Command.CommandId, Command.CommandOrder ASC";
        // Execute the raw query and store the results in a Cursor.
        Cursor cursor = db.rawQuery(query, null);
        // Fetch the records
        // Looping through all rows and adding to the List
        if (cursor.moveToFirst()) {
            // An empty table gives an empty list.
            do {
                // Create a temporary object to add to the List
                Command command = new Command();
                command.setSubroutineId(cursor.getInt(cursor.getColumnIndex("SubroutineId")));
                command.setCommandId(cursor.getInt(cursor.getColumnIndex("CommandId")));
                command.setCommandType(cursor.getString(cursor.getColumnIndex("CommandType")));
                // Duration is REAL and read as float; NULL reads as 0.
                command.setDuration(cursor.getFloat(cursor.getColumnIndex("Duration")));
                command.setCommandOrder(cursor.getInt(cursor.getColumnIndex("CommandOrder")));
                command.setIteration(cursor.getInt(cursor.getColumnIndex("Iteration")));
                command.setCommandSQL(cursor.getString(cursor.getColumnIndex("Command")));
                command.setSpeed(cursor.getString(cursor.getColumnIndex("Speed")));
                command.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                cmdList.add(command);
            } while (cursor.moveToNext());
        }
        // Cursor closed before releasing the database.
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return cmdList;
    }
}
