/*
 * Shows a month calendar with a marker on each day that has a note, and below it either the
 * selected day's notes or a card for writing one. initialiseViews loads every note, draws the
 * markers, wires the day and card clicks and shows today's notes. Taps on a listed note reach a
 * gesture detector and open that note through MainActivity. Every write action and every return
 * from the editor works on dateJustSelected. Headings are typed out one character at a time by a
 * Timer that posts to a Handler on the calling thread.
 */
package com.obnobex.notediaryapplication;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.applandeo.materialcalendarview.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CalenderViewFragment extends Fragment implements RecyclerView.OnItemTouchListener {
    @BindView(R.id.calendarView)
    CalendarView mCalendarView;
    @BindView(R.id.recylerviewCal)
    RecyclerView recylerviewCal;
    @BindView(R.id.textviewWriteNote)
    TextView textviewWriteNote;
    @BindView(R.id.textviewWriteNoteDate)
    TextView textviewWriteNoteDate;
    @BindView(R.id.cardvwWrtieNow)
    CardView cardvwWrtieNow;
    @BindView(R.id.rellayRecylerView)
    RelativeLayout rellayRecylerView;
    @BindView(R.id.textviewWriteNoteDateRecycle)
    TextView textviewWriteNoteDateRecycle;
    @BindView(R.id.rellayWriteNoteRecyle)
    CardView rellayWriteNoteRecyle;
    @BindView(R.id.scrollviewCal)
    ScrollView scrollviewCal;

    /**
     * Holds all notes while markers are built, then only the selected day's notes once
     * fetchNotesByDate has run.
     */
    private ArrayList<Note> notes;
    private DatabaseHelper dbHelper;
    private RecyclerView.LayoutManager layoutManager;
    private List<EventDay> mEventDays;
    private GestureDetectorCompat gestureDetector;
    private NoteAdapter1 listAdapter;
    /**
     * The day that every write card, note tap and editor return refers to; today at first, then
     * the last clicked day.
     */
    private Date dateJustSelected;
    /**
     * Timer of the heading being typed now; it is compared by identity, so a replaced heading's
     * messages type nothing.
     */
    private Timer headingTimer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // After super.onCreate, the title is set on the host's support action bar, so the host
        // must be an AppCompatActivity that has one.
        super.onCreate(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("My Diary");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calenderview_fragment, container, false);
        // Fills the @BindView fields, so it must come before initialiseViews, which uses them.
        ButterKnife.bind(this, view);
        initialiseViews();
        return view;
    }

    private void initialiseViews() {
        dbHelper = DatabaseHelper.getHelper(getActivity());
        notes = dbHelper.getDiaryList(0);//get all the diaries
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recylerviewCal.setLayoutManager(layoutManager);
        // Runs while notes still holds every note; the fetchNotesByDate calls below replace it
        // with one day's notes.
        refreshEvents();
        mCalendarView.setOnDayClickListener(new OnDayClickListener() {
            @Override
            public void onDayClick(EventDay eventDay) {
                // Days are keyed as an 8-digit string of year, month and day, the form passed to
                // getNoteOfDate and navigateCreateNote.
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                Calendar calender = eventDay.getCalendar();
                dateJustSelected = calender.getTime();
                String dateStr = df.format(dateJustSelected);
                fetchNotesByDate(dateStr, dateJustSelected);
                if (!mEventDays.contains(eventDay)) {//No events for selected date
                    ((MainActivity) getActivity()).navigateCreateNote(dateStr);
                } else {
                    // The day has notes, so the list is shown. Scrolling to the bottom brings it
                    // into view below the calendar, and posting runs the scroll after this click
                    // has been handled.
                    scrollviewCal.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollviewCal.smoothScrollTo(0, scrollviewCal.getBottom());
                        }
                    });
                }
            }
        });

        // This card is visible only when the selected day has no notes; it opens the editor for
        // that day.
        cardvwWrtieNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                String dateStr = df.format(dateJustSelected);
                ((MainActivity) getActivity()).navigateCreateNote(dateStr);
            }
        });

        // Same action as cardvwWrtieNow, from the second write card.
        rellayWriteNoteRecyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                String dateStr = df.format(dateJustSelected);
                ((MainActivity) getActivity()).navigateCreateNote(dateStr);
            }
        });
        // The initial selection is the current moment, so the screen opens on today's notes.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        Calendar calender = Calendar.getInstance();
        dateJustSelected = calender.getTime();
        String dateStr = df.format(dateJustSelected);
        fetchNotesByDate(dateStr, dateJustSelected);
        recylerviewCal.addOnItemTouchListener(this);
        gestureDetector = new GestureDetectorCompat(getActivity(), new RecyclerViewOnGestureListener());
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    /**
     * Feeds every touch to the detector and returns false, so the RecyclerView keeps scrolling
     * normally and onTouchEvent here is never called. Taps are noticed only through the detector.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * dateSel is the 8-digit key used for the query, and date gives the heading: a two-digit day,
     * a short month name and a four-digit year. A null or empty result shows the write card in
     * place of the list. Otherwise a new adapter replaces the old one.
     */
    private void fetchNotesByDate(String dateSel, Date date) {
        notes = dbHelper.getNoteOfDate(dateSel);
        if (null == notes || (notes.size() == 0)) {
            SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
            String dateStr = df.format(date);
            rellayRecylerView.setVisibility(View.GONE);
            cardvwWrtieNow.setVisibility(View.VISIBLE);
            animateAndShowText(dateStr, textviewWriteNoteDate);
        } else {
            listAdapter = new NoteAdapter1(getActivity(), notes);
            recylerviewCal.setAdapter(listAdapter);
            rellayRecylerView.setVisibility(View.VISIBLE);
            cardvwWrtieNow.setVisibility(View.GONE);
            SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
            String dateStr = df.format(date);
            animateAndShowText(dateStr,textviewWriteNoteDateRecycle);
        }
    }

    private class RecyclerViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Fires only when the tap does not start a double tap. An empty adapter ends early. A tap
         * between rows gives a null view or an index below zero and opens nothing.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if(null!=listAdapter&&(listAdapter.getItemCount()==0)){
                return super.onSingleTapConfirmed(e);
            }
            View view = recylerviewCal.findChildViewUnder(e.getX(), e.getY());
            int idx = recylerviewCal.getChildAdapterPosition(view);
            if (idx >= 0 && view != null) {
                Note item = listAdapter.getItem(idx);
                if (item != null) {
                    // Opens the tapped note with the selected day and the request code that
                    // onActivityResult looks for.
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                    String dateStr = df.format(dateJustSelected);
                    ((MainActivity) getActivity()).navigateCreateNote(item, dateStr, MainActivity.NOTE_CREATE_REQUEST_CODE_FROM_CALENDER);
                }
            }
            return super.onSingleTapConfirmed(e);
        }

        /**
         * Passes to the default, so a long press does nothing here.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the code sent when a listed note is tapped. The result code is not checked, so
        // any return reloads. notes is refilled with every note before refreshEvents, because
        // fetchNotesByDate left only one day's notes in it.
        if (requestCode == MainActivity.NOTE_CREATE_REQUEST_CODE_FROM_CALENDER) {
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
            String dateStr = df.format(dateJustSelected);
            //Update the clicked date.
            notes = dbHelper.getDiaryList(0);
            refreshEvents();
            fetchNotesByDate(dateStr, dateJustSelected);
        }
    }

    /**
     * Rebuilds every calendar marker from the full notes list. Created dates are 14-digit
     * "yyyyMMddHHmmss" strings; each marker is set at midnight of the note's day, as the calendar
     * matches its days by the whole Calendar.
     */
    private void refreshEvents() {
        mEventDays = new ArrayList<>();
        for (int i = 0; i < notes.size(); i++) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                // A created date that fails to parse is printed and skipped, so that note gets no
                // marker while the others still do.
                Date date = sdf.parse(notes.get(i).getCreatedDate());
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                DateUtils.setMidnight(cal);
                String mDrawableName = "cal_ic";
                EventDay myEventDay = new EventDay(cal,
                        getResources().getIdentifier(mDrawableName, "drawable", getActivity().getPackageName()));
                mEventDays.add(myEventDay);
            } catch (java.text.ParseException ex) {
                ex.printStackTrace();
            }
        }
        mCalendarView.setEvents(mEventDays);
    }

    /**
     * Typewriter effect: one character every 50 ms after a 1 ms delay, so an 11-character "dd MMM
     * yyyy" heading takes about 550 ms. A new heading stops the one still being typed.
     */
    public void animateAndShowText(String text, final TextView textView) {
        textView.setText("");
        // A one-element array, so that the anonymous Handler and TimerTask can both update the
        // index of the next character.
        final int[] position = {0};
        final int length = text.length();
        if (headingTimer != null) {
            headingTimer.cancel();
        }
        // Each call gets its own Timer, whose tasks run on a background thread. The Handler, made
        // on the calling thread's Looper, makes the view changes on that thread.
        final Timer timer = new Timer();
        headingTimer = timer;
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // This bounds check keeps a message that arrives after the last character from
                // indexing past the end, and a message of a replaced heading types nothing.
                if (timer == headingTimer && text.length() > position[0]) {
                    char charText = text.charAt(position[0]);
                    textView.append(String.valueOf(charText));
                    position[0]++;
                }
            }
        };
        TimerTask taskEverySplitSecond = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
                // Stops once every character is in, however late the main thread takes them.
                if (position[0] >= length) {
                    timer.cancel();
                }
            }
        };
        // Repeats at a fixed delay until the task cancels the timer. An empty text cancels it on
        // the first tick, with nothing typed.
        timer.schedule(taskEverySplitSecond, 1, 50);
    }
}
