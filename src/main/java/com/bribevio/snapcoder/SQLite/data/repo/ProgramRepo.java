/*
 * Keeps the Program table of program ids and names in SQLite, converting between its rows and
 * Program objects. Each data method opens the database through DatabaseManager, runs one statement
 * and calls closeDatabase before it returns. The Subroutine table refers to ProgramId, so the ids
 * issued here are the values SubroutineRepo stores to link a subroutine to its program.
 */
package com.bribevio.snapcoder.SQLite.data.repo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bribevio.snapcoder.SQLite.data.DatabaseManager;
import com.bribevio.snapcoder.SQLite.data.model.Program;

import java.util.ArrayList;
import java.util.List;

public class ProgramRepo
{
    private final String TAG = ProgramRepo.class.getSimpleName();
    private Program program;

    public ProgramRepo()
    {

    }

    /**
     * Produces CREATE TABLE Program(ProgramId INTEGER PRIMARY KEY,ProgramName TEXT); the id column
     * is the rowid, which SQLite fills on insert.
     */
    public static String createTable()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ")
                .append("Program")
                .append("(")
                .append("ProgramId INTEGER PRIMARY KEY")
                .append(",")
                .append("ProgramName TEXT")
                .append(")");

        return sb.toString();
    }

    public long insert(Program program)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        ContentValues values = new ContentValues();

        values.put("ProgramName", program.getProgramName());

        // Only the name is written, so the result is the new ProgramId assigned by SQLite, or -1
        // when the insert fails.
        long lastPrgId = db.insert("Program", null, values);

        DatabaseManager.getInstance().closeDatabase();

        return lastPrgId;
    }

    //Update a program
    public int update(Program program)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        ContentValues values = new ContentValues();

        values.put("ProgramName", program.getProgramName());

        // Matches the row by the object's id and rewrites its name; returns how many rows changed,
        // 0 if no program has that id.
        int row = db.update(
                "Program",
                values,
                "ProgramId= ?",
                new String[]{String.valueOf(program.getProgramId())});

        DatabaseManager.getInstance().closeDatabase();
        return row;
    }

    //Delete all programs
    public void deleteAll()
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        db.delete("Program", null, null);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Removes only the row with this id; an id with no row deletes nothing and reports nothing.
     */
    public void delete(int programId)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        db.delete("Program", "ProgramId= ?", new String[]{String.valueOf(programId)});

        DatabaseManager.getInstance().closeDatabase();
    }

    public List<Program> getProgram()
    {
        List<Program> ProList = new ArrayList<>();

        final String selectQuery = "SELECT " +
                "Program" + "." + "ProgramId" + ", " + "Program" + "." + "ProgramName" + " " +
                "From " + "Program" + " " +
                "ORDER BY " + "Program" + "." + "ProgramId" + " ASC";

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        Cursor c = db.rawQuery(selectQuery, null);

        // Each cursor row becomes a new Program, in ascending id order; an empty table yields an
        // empty list.
        if (c.moveToFirst()) {
            do {
                Program p = new Program();

                p.setProgramId(c.getInt(c.getColumnIndex("ProgramId")));
                p.setProgramName(c.getString(c.getColumnIndex("ProgramName")));

                ProList.add(p);
            } while (c.moveToNext());
        }

        c.close();
        DatabaseManager.getInstance().closeDatabase();

        return ProList;
    }
}
