/*
 * Application subclass that runs first in the process. It keeps the application context in a
 * static field, creates the database helper and hands it to the DatabaseManager singleton, then
 * swaps the default typefaces for bundled fonts.
 */
package com.bribevio.snapcoder.SQLite.app;

import android.app.Application;
import android.content.Context;

import com.bribevio.snapcoder.SQLite.data.DBHelper;
import com.bribevio.snapcoder.SQLite.data.DatabaseManager;
import com.bribevio.snapcoder.util.FontsOverride;

public class App extends Application {

    private static DBHelper dbHelper;

    private static Context context;

    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();

        // This must follow the context assignment, because DBHelper's constructor reads
        // App.getContext().
        dbHelper = new DBHelper();
        DatabaseManager.initializeInstance(dbHelper);

        //Font override
        FontsOverride.setDefaultFont(this, "DEFAULT", "fonts/visby.otf");
        FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/helvetica_bold.otf");
        FontsOverride.setDefaultFont(this, "SERIF", "fonts/helvetica_bold.otf");
        FontsOverride.setDefaultFont(this, "SANS_SERIF", "fonts/helvetica_bold.otf");

    }

    public static Context getContext(){
        return context;
    }
}
