/*
 * Persists subroutines, each tied to a program through SubroutineProgramId, in the Subroutine
 * table. Inserts and updates write both the name and the program id from a Subroutine object.
 * getSubroutine reads every subroutine of every program back in id order, leaving any grouping by
 * program to the caller. Deletion works either on the whole table or on all subroutines of one
 * program; no method removes a single subroutine by its own id. Each method opens and closes the
 * database through DatabaseManager around its one statement.
 */
package com.bribevio.snapcoder.SQLite.data.repo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bribevio.snapcoder.SQLite.data.DatabaseManager;
import com.bribevio.snapcoder.SQLite.data.model.Subroutine;

import java.util.ArrayList;
import java.util.List;

public class SubroutineRepo
{
    private final String TAG = SubroutineRepo.class.getSimpleName();
    private Subroutine subroutine;

    public SubroutineRepo()
    {
    }

    //Subroutine table, linked to Program by SubroutineProgramId
    public static String createTable()
    {
        // The pieces give CREATE TABLE Subroutine(SubroutineId INTEGER PRIMARY
        // KEY,SubroutineProgramId INTEGER,SubroutineName TEXT, FOREIGN
        // KEY(SubroutineProgramId)REFERENCES Program(ProgramId)); SQLite checks that reference
        // only while foreign key enforcement is on for the connection.
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ")
                .append("Subroutine")
                .append("(")
                .append("SubroutineId INTEGER PRIMARY KEY")
                .append(",")
                .append("SubroutineProgramId INTEGER")
                .append(",")
                .append("SubroutineName TEXT")
                .append(", ")
                .append("FOREIGN KEY(" + "SubroutineProgramId").append(")" + "REFERENCES " + "Program" + "(" + "ProgramId" + ")")
                .append(")");

        return sb.toString();
    }

    public long insert(Subroutine subroutine)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        ContentValues values = new ContentValues();

        values.put("SubroutineName", subroutine.getSubroutineName());
        values.put("SubroutineProgramId", subroutine.getSubroutineProgramId());

        // SubroutineId is not supplied, so SQLite assigns it and this returns the new id, or -1 on
        // failure.
        long subId = db.insert("Subroutine", null, values);

        DatabaseManager.getInstance().closeDatabase();
        return subId;
    }

    //Update subroutine
    public int update(Subroutine subroutine)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        ContentValues values = new ContentValues();

        values.put("SubroutineName", subroutine.getSubroutineName());
        values.put("SubroutineProgramId", subroutine.getSubroutineProgramId());


        // Because the program id is written too, an update can move a subroutine to another
        // program; the count returned is 0 when no row has the object's SubroutineId.
        int row = db.update(
                "Subroutine",
                values,
                "SubroutineId= ?",
                new String[]{String.valueOf(subroutine.getSubroutineId())});

        DatabaseManager.getInstance().closeDatabase();
        return row;
    }

    //Delete all Subroutines
    public void deleteAll()
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        db.delete("Subroutine", null, null);
        DatabaseManager.getInstance().closeDatabase();
    }

    //Delete the Subroutines belonging to a program
    public void delete(int programID)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // The parameter is matched against SubroutineProgramId, not SubroutineId: delete(3)
        // removes every subroutine of program 3, and nothing if that program has none.
        db.delete("Subroutine", "SubroutineProgramId= ?", new String[]{String.valueOf(programID)});
        DatabaseManager.getInstance().closeDatabase();
    }

    //Get the list of Subroutines from the database
    public List<Subroutine> getSubroutine()
    {
        List<Subroutine> subList = new ArrayList<>();

        final String selectQuery = "SELECT " +
                "Subroutine" + "." + "SubroutineId" + ", " +
                "Subroutine" + "." + "SubroutineName" + ", " +
                "Subroutine" + "." + "SubroutineProgramId" + " " +
                "FROM " + "Subroutine" + " " +
                "ORDER BY " + "Subroutine" + "." + "SubroutineId" + " ASC";


        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        Cursor c = db.rawQuery(selectQuery, null);

        // Each row is copied into a new Subroutine, so the list keeps its values after the cursor
        // is closed below; an empty table gives an empty list.
        if (c.moveToFirst())
        {
            do
            {
                Subroutine sub2 = new Subroutine();

                sub2.setSubroutineId(c.getInt(c.getColumnIndex("SubroutineId")));
                sub2.setSubroutineName(c.getString(c.getColumnIndex("SubroutineName")));
                sub2.setSubRoutineProgramId(c.getInt(c.getColumnIndex("SubroutineProgramId")));

                subList.add(sub2);
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();

        return subList;
    }
}
