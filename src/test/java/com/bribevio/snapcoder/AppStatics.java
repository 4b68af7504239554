package com.bribevio.snapcoder;

import com.bribevio.snapcoder.SQLite.data.DatabaseManager;

import java.lang.reflect.Field;

/**
 * The app keeps its state in statics, which outlive a test inside Robolectric's sandbox. Tests
 * clear them after each run so that the next test's App.onCreate sets the app up afresh.
 */
public final class AppStatics {

    public static void reset() throws Exception {
        set(DatabaseManager.class, "instance", null);
        set(DatabaseManager.class, "mDatabaseHelper", null);
    }

    static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
