/*
 * SQLiteOpenHelper for the app's multi-table database. A new install runs onCreate, which builds
 * every table from the repos' create statements. An existing file with a lower stored version runs
 * onUpgrade instead, which walks the version steps in order and adds the columns and tables each
 * step introduced.
 */
package com.bribevio.snapcoder.SQLite.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bribevio.snapcoder.SQLite.app.App;
import com.bribevio.snapcoder.SQLite.data.model.Blockly;
import com.bribevio.snapcoder.SQLite.data.model.BlocklyName;
import com.bribevio.snapcoder.SQLite.data.model.Bots;
import com.bribevio.snapcoder.SQLite.data.model.Command;
import com.bribevio.snapcoder.SQLite.data.model.DoNotShow;
import com.bribevio.snapcoder.SQLite.data.repo.BlocklyNameRepo;
import com.bribevio.snapcoder.SQLite.data.repo.BlocklyRepo;
import com.bribevio.snapcoder.SQLite.data.repo.BotsRepo;
import com.bribevio.snapcoder.SQLite.data.repo.CommandBotsRepo;
import com.bribevio.snapcoder.SQLite.data.repo.CommandRepo;
import com.bribevio.snapcoder.SQLite.data.repo.DoNotShowRepo;
import com.bribevio.snapcoder.SQLite.data.repo.ProgramRepo;
import com.bribevio.snapcoder.SQLite.data.repo.SubroutineRepo;
import com.bribevio.snapcoder.SQLite.data.repo.VersionRepo;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "meeperMultiTbl.db";
    /**
     * The highest upgrade case below is 10, matching this value; raising it needs a new case, or
     * the loop applies nothing for the added version.
     */
    private static final int DATABASE_VERSION = 10;

    public DBHelper() {
        // Relies on App.onCreate having stored the context first; before that, getContext()
        // returns null.
        super(App.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only fresh installs get here; SQLiteOpenHelper calls onUpgrade, not onCreate, for an
        // existing file, so a schema change must appear both in a repo's create statement and as
        // an upgrade case.
        db.execSQL(ProgramRepo.createTable());
        db.execSQL(SubroutineRepo.createTable());
        db.execSQL(CommandRepo.createTable());
        db.execSQL(CommandBotsRepo.createTable());
        db.execSQL(BotsRepo.createTable());
        db.execSQL(VersionRepo.createTable());
        db.execSQL(BlocklyNameRepo.createTable());
        db.execSQL(DoNotShowRepo.createTable());
        db.execSQL(BlocklyRepo.createTable());

        Log.d("MYTAG", "CREATED DB");
        Log.d("MYTAG", DATABASE_VERSION + " database version");
    }

    private static final String TAG = DBHelper.class.getSimpleName();
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, String.format("SQLiteDatabase.onUpgrade(%d -> %d)", oldVersion, newVersion));
        Log.d("MYTAG", oldVersion + " old version");

        // Apply every step between the old and the new version in order
        for (int upgradeTo = oldVersion + 1; upgradeTo <= newVersion; upgradeTo++) {
            Log.d("MYTAG", upgradeTo + " upgradeTo");
            // With oldVersion 7 and newVersion 10, upgradeTo takes 8, 9 and 10, creating
            // DoNotShow, then Blockly, then adding Command.Comment. Versions with no case are
            // passed over without error.
            switch (upgradeTo) {
                // Versions 1 and 2 changed no schema; they only log.
                case 1:
                    Log.d("MYTAG", "CASE 1");
                    break;
                case 2:
                    Log.d("MYTAG", "CASE 2");
                    break;
                case 3:
                    Log.d("MYTAG", "CASE 3");
                    // SQLite's ADD COLUMN fails if the column already exists, so each step must
                    // run exactly once against a database at the previous version.
                    db.execSQL("ALTER TABLE " + Bots.TABLE + " ADD COLUMN " + Bots.KEY_LeftTurnHard360 + " REAL");
                    db.execSQL("ALTER TABLE " + Bots.TABLE + " ADD COLUMN " + Bots.KEY_RightTurnHard360 + " REAL");
                    db.execSQL("ALTER TABLE " + Bots.TABLE + " ADD COLUMN " + Bots.KEY_TurningDirection + " TEXT");
                    db.execSQL("ALTER TABLE " + Bots.TABLE + " ADD COLUMN " + Bots.KEY_StraightConfiguration + " INTEGER");
                    break;
                case 4:
                    Log.d("MYTAG", "CASE 4");
                    db.execSQL("ALTER TABLE " + Bots.TABLE + " ADD COLUMN " + Bots.KEY_ReverseConfiguration + " INTEGER");
                    db.execSQL("ALTER TABLE " + Bots.TABLE + " ADD COLUMN " + Bots.KEY_ReverseTurningDirection + " TEXT");

                    db.execSQL("ALTER TABLE " + Bots.TABLE + " ADD COLUMN " + Bots.KEY_CalibratedSraight + " INTEGER");
                    db.execSQL("ALTER TABLE " + Bots.TABLE + " ADD COLUMN " + Bots.KEY_CalibratedReverse + " INTEGER");
                    db.execSQL("ALTER TABLE " + Bots.TABLE + " ADD COLUMN " + Bots.KEY_CalibratedSpinLeft + " INTEGER");
                    db.execSQL("ALTER TABLE " + Bots.TABLE + " ADD COLUMN " + Bots.KEY_CalibratedSpinRight + " INTEGER");
                    db.execSQL("ALTER TABLE " + Bots.TABLE + " ADD COLUMN " + Bots.KEY_CalibratedTurnLeft + " INTEGER");
                    db.execSQL("ALTER TABLE " + Bots.TABLE + " ADD COLUMN " + Bots.KEY_CalibratedTurnRight + " INTEGER");
                    break;
                case 5:
                    Log.d("MYTAG", "CASE 5");
                    db.execSQL("ALTER TABLE " + Bots.TABLE + " ADD COLUMN " + Bots.KEY_TimeDriven + " INTEGER");
                    break;
                case 6:
                    Log.d("MYTAG", "CASE 6");
                    // Existing rows get NULL in a column added by ADD COLUMN, since no default is
                    // given.
                    db.execSQL("ALTER TABLE " + Command.TABLE + " ADD COLUMN " + Command.KEY_Speed + " TEXT");
                    break;
                case 7:
                    Log.d("MYTAG", "CASE 7");
                    // IF NOT EXISTS keeps this step from failing when the table was already made
                    // by another path.
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + BlocklyName.TABLE + "(" + BlocklyName.KEY_BlocklyId + " INTEGER, " + BlocklyName.KEY_BlocklyName + " TEXT)");
                    break;
                case 8:
                    Log.d("MYTAG", "CASE 8");
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + DoNotShow.TABLE + "(" + DoNotShow.KEY_DoNotShowId + " INTEGER PRIMARY KEY, " + DoNotShow.KEY_LocationName + " TEXT, " + DoNotShow.KEY_ShowAgain + " TEXT)");
                    break;
                case 9:
                    Log.d("MYTAG", "CASE 9");
                    // BlocklyId is declared INTEGER PRIMARY KEY, so SQLite assigns it when an
                    // insert leaves it out.
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + Blockly.TABLE + "(" + Blockly.KEY_BlocklyId + " INTEGER PRIMARY KEY, " + Blockly.KEY_BlocklyName + " TEXT, " + Blockly.KEY_BlocklyXML + " TEXT)");
                    break;
                case 10:
                    Log.d("MYTAG", "CASE 10");
                    db.execSQL("ALTER TABLE " + Command.TABLE + " ADD COLUMN " + Command.KEY_Comment + " TEXT");
                    break;
            }
        }
    }
}
