/*
 * Helpers for Robolectric tests of the note diary app: they reset static state between tests,
 * store the diary-in-note-list setting, read single values back from the database, and drive
 * toolbar menus, lists and question dialogs. The UI helpers idle the main looper before reading or
 * after acting, so posted work such as menu setup, list layout or a dialog's click handler has
 * run. freshInstall is meant to run before a test starts any screen, so that nothing from the
 * previous test is reused.
 */
package com.obnobex.notediaryapplication;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Shared test helpers: a fresh install per test, settings and reads of the database. */
public class TestSupport {

    /** Each test is a new install: the helper singleton and FileProvider's roots would keep the previous test's folders. */
    public static void freshInstall() throws Exception {
        // Nulling this static field through reflection means no helper from the previous test's
        // application stays held in it.
        Field instance = DatabaseHelper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // FileProvider caches each authority's path strategy in this static map, so clearing it
        // makes roots be worked out again against the new test's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    public static void setShowDiary(boolean show) {
        // commit writes synchronously, so the value is stored before the test goes on.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putBoolean(SettingFragment.SHOW_DIARY_IN_NOTELIST, show).commit();
    }

    /** The first column of the first row of a query, through the helper's own connection. */
    public static String query(String sql, String... args) {
        Cursor cursor = DatabaseHelper.getHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, args);
        try {
            // Gives null when the query returns no rows, and tagCount then fails in
            // Integer.parseInt with a NumberFormatException.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static int tagCount(String name) {
        return Integer.parseInt(query("SELECT Count FROM tag WHERE Name=?", name));
    }

    /** The toolbar menu of a screen, as the user opens it. */
    public static Menu menu(android.app.Activity activity) {
        ShadowLooper.idleMainLooper();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    public static void tapMenu(android.app.Activity activity, int id) {
        menu(activity).performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    /** The titles of the rows a list shows. */
    public static List<String> shownTitles(RecyclerView list) {
        ShadowLooper.idleMainLooper();
        List<String> titles = new ArrayList<>();
        // Only the row views the RecyclerView has laid out are read, so rows outside the visible
        // area are left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.text_title)).getText().toString());
        }
        return titles;
    }

    /** Answers the open question dialog with its button (BUTTON_POSITIVE or BUTTON_NEGATIVE); returns its message. */
    public static String answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is read before the click, because the click may dismiss the dialog.
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return message;
    }

    public static String yes() {
        return answer(DialogInterface.BUTTON_POSITIVE);
    }
}
