package com.obnobex.notediaryapplication;

import static com.obnobex.notediaryapplication.TestSupport.shownTitles;
import static com.obnobex.notediaryapplication.TestSupport.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CalenderViewFragmentTest {
    private MainActivity main;
    private Fragment calendar;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshInstall();
        DatabaseHelper db = DatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
        db.insertIntoNoteList("Walk", "park", "", stamp(day(3)) + "083000", "Diary", 0);
        db.insertIntoNoteList("Not diary", "", "", stamp(day(3)) + "090000", "To-Do", 0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapMenu(main, R.id.action_diary);
        calendar = main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Midnight of a day of this month. */
    private static Calendar day(int dayOfMonth) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private static String stamp(Calendar day) {
        return new SimpleDateFormat("yyyyMMdd").format(day.getTime());
    }

    /** The cell of this month's page that shows the day. */
    private View cell(Calendar day, GridView[] grid) {
        ShadowLooper.idleMainLooper();
        return findCell(calendar.getView(), day.getTime(), grid);
    }

    private static View findCell(View view, Date date, GridView[] grid) {
        if (view instanceof GridView && ((GridView) view).getCount() > 15
                && ((Date) ((GridView) view).getItemAtPosition(15)).getMonth() == date.getMonth()) {
            GridView days = (GridView) view;
            for (int i = 0; i < days.getCount(); i++) {
                if (days.getItemAtPosition(i).equals(date)) {
                    grid[0] = days;
                    return days.getChildAt(i);
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findCell(((ViewGroup) view).getChildAt(i), date, grid);
            if (found != null) return found;
        }
        return null;
    }

    private boolean marked(Calendar day) {
        ImageView icon = cell(day, new GridView[1]).findViewById(com.applandeo.materialcalendarview.R.id.dayIcon);
        return icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.cal_ic;
    }

    private void tap(Calendar day) {
        GridView[] grid = new GridView[1];
        View cell = cell(day, grid);
        grid[0].performItemClick(cell, grid[0].getPositionForView(cell), 0);
        ShadowLooper.idleMainLooper();
    }

    private static String typedOut(TextView text, String expected) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; !text.getText().toString().equals(expected) && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return text.getText().toString();
    }

    @Test
    public void diaryDaysAreMarkedListedAndWrittenFromTheCalendar() throws Exception {
        assertEquals("My Diary", main.getSupportActionBar().getTitle());
        assertTrue(marked(day(3)));
        assertTrue(!marked(day(10)));

        tap(day(3));
        View view = calendar.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.rellayRecylerView).getVisibility());
        assertEquals(List.of("Walk"), shownTitles((RecyclerView) view.findViewById(R.id.recylerviewCal)));
        String date = new SimpleDateFormat("dd MMM yyyy").format(day(3).getTime());
        assertEquals(date, typedOut((TextView) view.findViewById(R.id.textviewWriteNoteDateRecycle), date));
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // a listed entry opens for editing, and the edit shows on return
        RecyclerView entries = view.findViewById(R.id.recylerviewCal);
        ShadowLooper.idleMainLooper();
        Intent edit = openedFromCalendar(() -> {
            View row = entries.getChildAt(0);
            long now = android.os.SystemClock.uptimeMillis();
            entries.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
            entries.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        });
        assertEquals("Walk", edit.<Note>getParcelableExtra("noteSelected").getTitle());
        assertEquals(stamp(day(3)), edit.getStringExtra("dateSelected"));
        finishNote(edit, "Walk in the rain");
        assertEquals(List.of("Walk in the rain"), shownTitles(entries));

        // an empty day opens a new entry for it, tagged Diary with tag choice hidden
        Intent write = openedFromCalendar(() -> tap(day(10)));
        assertEquals(stamp(day(10)), write.getStringExtra("dateSelected"));
        finishNote(write, "Rainy day");
        assertTrue(marked(day(10)));
        assertTrue(marked(day(3)));

        // the write-now card writes for the selected day
        Intent again = openedFromCalendar(() -> view.findViewById(R.id.rellayWriteNoteRecyle).performClick());
        assertEquals(stamp(day(10)), again.getStringExtra("dateSelected"));

        // a day tapped while the last heading is still typing gets its own heading alone
        tap(day(11));
        tap(day(12));
        String twelfth = new SimpleDateFormat("dd MMM yyyy").format(day(12).getTime());
        assertEquals(twelfth, typedOut((TextView) view.findViewById(R.id.textviewWriteNoteDate), twelfth));
    }

    private Intent openedFromCalendar(Runnable action) {
        action.run();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateNoteActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Writes the entry the intent opens, saves it and returns its result to the calendar. */
    private void finishNote(Intent intent, String title) {
        CreateNoteActivity note = Robolectric.buildActivity(CreateNoteActivity.class, intent).setup().get();
        if (intent.hasExtra("dateSelected")) {
            assertEquals("Diary", ((TextView) note.findViewById(R.id.textview_tag)).getText().toString());
            assertEquals(View.GONE, note.findViewById(R.id.btnTagSel).getVisibility());
        }
        ((RichEditor) note.findViewById(R.id.richEdittext_title)).setHtml(title);
        tapMenu(note, R.id.action_save);
        assertTrue(note.isFinishing());
        shadowOf(main).receiveResult(intent, android.app.Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
    }
}
