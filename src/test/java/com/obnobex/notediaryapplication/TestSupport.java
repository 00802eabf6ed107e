package com.obnobex.notediaryapplication;

import android.content.Context;
import android.database.Cursor;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/** Shared test helpers: a fresh install per test, settings and reads of the database. */
public class TestSupport {

    /** Each test is a new install: the helper singleton would keep the previous test's files. */
    public static void freshInstall() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static void setShowDiary(boolean show) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putBoolean(SettingFragment.SHOW_DIARY_IN_NOTELIST, show).commit();
    }

    /** The first column of the first row of a query, through the helper's own connection. */
    public static String query(String sql, String... args) {
        Cursor cursor = DatabaseHelper.getHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static int tagCount(String name) {
        return Integer.parseInt(query("SELECT Count FROM tag WHERE Name=?", name));
    }
}
