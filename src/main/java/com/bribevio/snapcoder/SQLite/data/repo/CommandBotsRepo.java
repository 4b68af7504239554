package com.bribevio.snapcoder.SQLite.data.repo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bribevio.snapcoder.SQLite.data.DatabaseManager;
import com.bribevio.snapcoder.SQLite.data.model.CommandBots;

import java.util.ArrayList;
import java.util.List;

public class CommandBotsRepo {
    /*!
   * \file CommandBotsRepo.java
   * \brief The CommandBotsRepo class is used to interact with the CommandBots table
   */

    /**
     * TAG
     */
    private final String TAG = CommandBotsRepo.class.getSimpleName();

    /**
     * CommandBots
     */
    private CommandBots commandBots;

    /**
     * Create Table Statement
     *
     * @return String
     */
    public static String createTable() {
        // Links a command id to a bot id: BotId references Bots and CommandBotCommandId references
        // Command. No space separates the key clauses in the concatenated text.
        return "CREATE TABLE CommandBots("
                + "CommandBotId INTEGER PRIMARY KEY,"
                + "CommandBotCommandId Integer, "
                + "BotId Integer, "
                + "FOREIGN KEY(BotId)"
                + "REFERENCES Bots(BotId)"
                + "FOREIGN KEY(CommandBotCommandId)"
                + "REFERENCES Command(CommandId)"
                + ")";
    }

    /***
     * Insert
     * @param commandBots commandBots
     */
    public void insert(CommandBots commandBots) {
        // Definitions
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Build the insert statement within a ContentValues
        ContentValues values = new ContentValues();
        // CommandBotId is omitted, so SQLite assigns it.
        values.put("CommandBotCommandId", commandBots.getCommandBotCommandId());
        values.put("BotId", commandBots.getBotId());
        // Insert the new row
        db.insert("CommandBots", null, values);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Delete ALL
     */
    public void deleteAll() {
        // Get the Writable Database and invoke the .delete method
        DatabaseManager.getInstance().openDatabase().delete("CommandBots", null, null);
        // Removes every link row.
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * delete
     *
     * @param commandBotId commandBotId
     */
    public void delete(int commandBotId) {
        // Get the Writable Database and invoke the .delete method
        DatabaseManager.getInstance().openDatabase().delete("CommandBots", "CommandBotId= ?", new String[]{String.valueOf(commandBotId)});
        // Only the link row is removed; the linked command and bot stay in place.
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * getCommandBots
     */
    public List<CommandBots> getCommandBots() {
        List<CommandBots> cmdList = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The SELECT rawQuery
        String query =
                "SELECT CommandBots.CommandBotId, "
                        + "CommandBots.BotId, "
                        + "CommandBots.CommandBotCommandId"
                        + " FROM CommandBots"
                        + " ORDER BY CommandBots.CommandBotId, CommandBots.CommandBotCommandId ASC";
        // Execute the raw query and store the results in a Cursor.
        Cursor cursor = db.rawQuery(query, null);
        // Fetch the records
        // Looping through all rows and adding to the List
        if (cursor.moveToFirst()) {
            // An empty table gives an empty list.
            do {
                // Create a temporary object to add to the List
                CommandBots commandBots = new CommandBots();
                commandBots.setCommandBotId(cursor.getInt(cursor.getColumnIndex("CommandBotId")));
                commandBots.setCommandBotCommandId(cursor.getInt(cursor.getColumnIndex("CommandBotCommandId")));
                commandBots.setBotId(cursor.getInt(cursor.getColumnIndex("BotId")));
                cmdList.add(commandBots);
            } while (cursor.moveToNext());
        }
        // Cursor closed, then the database released.
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return cmdList;
    }
}
