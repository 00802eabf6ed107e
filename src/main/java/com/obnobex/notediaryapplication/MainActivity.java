/*
 * The single field currentView decides what onResume, the floating button, the long-click dialog
 * and the calendar navigation do. showView reloads a list from DatabaseHelper into a fresh
 * NoteAdapter1 and removes any fragment, while showFragment hides the list and button and places a
 * fragment in R.id.container. Because onResume calls showView(currentView), lists refresh after
 * CreateNoteActivity returns, and a fragment screen is left as it is. Diary entries are started
 * through the container fragment, so that fragment's onActivityResult gets the result.
 */
package com.obnobex.notediaryapplication;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obnobex.notediaryapplication.Utils.Utils;

import java.util.ArrayList;

/**
 * Main screen: the notes list, Trash and the notes of one tag, with My Diary and Settings shown as
 * fragments in its container. The toolbar menu switches between them.
 */
public class MainActivity extends AppCompatActivity implements NoteAdapter1.NoteItemClick {
    /**
     * Request code passed by navigateCreateNote(String); public so other classes can compare
     * results against it.
     */
    public static final int NOTE_CREATE_REQUEST_CODE_FROM_CALENDER = 500;
    private static final int REQUEST_EXPORT_STORAGE = 501;
    /**
     * Values of currentView; VIEW_FRAGMENT means My Diary or Settings is shown and the list is
     * hidden.
     */
    private static final int VIEW_NOTES = 0;
    private static final int VIEW_TRASH = 1;
    private static final int VIEW_TAG = 2;
    private static final int VIEW_FRAGMENT = 3;
    /**
     * Menu group of the tag items, which lets onOptionsItemSelected tell them apart from the fixed
     * items.
     */
    private static final int GROUP_TAGS = 1;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.recyclerNotes)
    RecyclerView recyclerNotes;
    @BindView(R.id.fabNewNote)
    FloatingActionButton fabNewNote;

    private DatabaseHelper dbHelper;
    private int currentView = VIEW_NOTES;
    /**
     * Set only from the Tags submenu, and read while currentView is VIEW_TAG.
     */
    private Tag tagSelected;
    /**
     * The tags listed in the submenu, indexed by the item ID given in onPrepareOptionsMenu.
     */
    private ArrayList<Tag> tags = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        dbHelper = DatabaseHelper.getHelper(this);
        recyclerNotes.setLayoutManager(new LinearLayoutManager(this));
        fabNewNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, CreateNoteActivity.class);
                // In a tag view, the new note starts with that tag.
                if (currentView == VIEW_TAG) {
                    intent.putExtra("tagSelected", tagSelected);
                }
                startActivity(intent);
            }
        });

        // The reminder counts as on until Settings turns it off, so it is registered here too.
        if (getSharedPreferences("MyPref", Context.MODE_PRIVATE).getBoolean("DailyNotification", true)) {
            Utils.RegisterAlarmBroadcast(this);
        }

        String todayVerse = getIntent().getStringExtra("TODAY_VERSE");
        if (todayVerse != null) {
            // A verse passed in the TODAY_VERSE extra is shown in a dialog.
            new AlertDialog.Builder(this).setTitle("Today's Verse").setMessage(todayVerse)
                    .setPositiveButton("OK", null).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the database every time, so edits made in CreateNoteActivity show up on
        // return.
        showView(currentView);
    }

    /**
     * Shows one of the lists, reloaded from the database, with the title that names it.
     */
    private void showView(int view) {
        currentView = view;
        if (view == VIEW_FRAGMENT) {
            // Only showFragment places fragments; this branch just records the state, so onResume
            // with a fragment shown stops here.
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            // commitNow removes My Diary or Settings before the list reappears, so the two never
            // show together.
            getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        }
        ArrayList<Note> notes;
        if (view == VIEW_TRASH) {
            // getNoteList(1) fills Trash and getNoteList(0) fills the Notes list.
            notes = dbHelper.getNoteList(1);
            getSupportActionBar().setTitle("Trash");
        } else if (view == VIEW_TAG) {
            notes = dbHelper.getNoteListOfSelectedTag(tagSelected.getname());
            getSupportActionBar().setTitle(tagSelected.getname());
        } else {
            notes = dbHelper.getNoteList(0);
            getSupportActionBar().setTitle("Notes");
        }
        // A new adapter is built each time instead of updating the old one, with this activity as
        // the click target.
        NoteAdapter1 adapter = new NoteAdapter1(this, notes);
        adapter.setNoteItemClick(this);
        recyclerNotes.setAdapter(adapter);
        recyclerNotes.setVisibility(View.VISIBLE);
        // New notes cannot be started from Trash.
        fabNewNote.setVisibility(view == VIEW_TRASH ? View.GONE : View.VISIBLE);
    }

    private void showFragment(Fragment fragment) {
        currentView = VIEW_FRAGMENT;
        recyclerNotes.setVisibility(View.GONE);
        fabNewNote.setVisibility(View.GONE);
        // commitNow applies the change at once, so findFragmentById in showView and
        // startFromCalender sees the fragment right away.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Fills the Tags submenu anew each time the menu opens, so tags added meanwhile are listed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        SubMenu tagMenu = menu.findItem(R.id.action_tags).getSubMenu();
        // The submenu is cleared first so tags are not added twice.
        tagMenu.clear();
        tags = dbHelper.getTagList();
        for (int i = 0; i < tags.size(); i++) {
            // Item ID i equals the index into tags, which onOptionsItemSelected uses to look the
            // tag up; for example, the third tag gets ID 2.
            tagMenu.add(GROUP_TAGS, i, i, tags.get(i).getname());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (item.getGroupId() == GROUP_TAGS) {
            // IDs in GROUP_TAGS are list indices, not resource IDs.
            tagSelected = tags.get(id);
            showView(VIEW_TAG);
        } else if (id == R.id.action_notes) {
            showView(VIEW_NOTES);
        } else if (id == R.id.action_diary) {
            showFragment(new CalenderViewFragment());
        } else if (id == R.id.action_trash) {
            showView(VIEW_TRASH);
        } else if (id == R.id.action_settings) {
            showFragment(new SettingFragment());
        } else if (id == R.id.action_export) {
            exportNotes();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void exportNotes() {
        // Exports at once when the storage permission is held; otherwise it asks, and
        // onRequestPermissionsResult exports if the permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXPORT_STORAGE);
        } else {
            dbHelper.exportDB();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is cancelled, counts as a refusal.
        if (requestCode == REQUEST_EXPORT_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            dbHelper.exportDB();
        }
    }

    @Override
    public void onNoteClick(Note note) {
        Intent intent = new Intent(this, CreateNoteActivity.class);
        intent.putExtra("noteSelected", note);
        startActivity(intent);
    }

    /**
     * Asks, then moves the note to Trash, or from Trash deletes it for good.
     */
    @Override
    public void onNoteLongClick(final Note note) {
        // Taken before the dialog opens, so the action matches the list in which the note was
        // seen.
        final boolean isTrash = currentView == VIEW_TRASH;
        new AlertDialog.Builder(this)
                .setMessage(isTrash ? "Delete this note for good?" : "Move this note to Trash?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // One call serves both cases, with isTrash passed on to match the dialog's
                        // question.
                        dbHelper.moveToTrash("" + note.getId(), isTrash);
                        if (!isTrash) {
                            // Tag counts drop only when a note leaves the Notes list, not when it
                            // is deleted from Trash.
                            dbHelper.removeTagCount(note.getTags());
                        }
                        // Reloads the current list so the note disappears from it.
                        showView(currentView);
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * A new diary entry for the day (yyyyMMdd), started from the calendar so its result reaches
     * CalenderViewFragment.onActivityResult.
     */
    public void navigateCreateNote(String dateSelected) {
        Intent intent = new Intent(this, CreateNoteActivity.class);
        intent.putExtra("dateSelected", dateSelected);
        startFromCalender(intent, NOTE_CREATE_REQUEST_CODE_FROM_CALENDER);
    }

    /**
     * Opens an existing note from the calendar, using the caller's request code so that its
     * onActivityResult can tell the cases apart.
     */
    public void navigateCreateNote(Note note, String dateSelected, int requestCode) {
        Intent intent = new Intent(this, CreateNoteActivity.class);
        intent.putExtra("noteSelected", note);
        intent.putExtra("dateSelected", dateSelected);
        startFromCalender(intent, requestCode);
    }

    private void startFromCalender(Intent intent, int requestCode) {
        // The container must hold a fragment, as when the calendar is shown, or this throws
        // NullPointerException; starting from the fragment routes the result to its
        // onActivityResult.
        getSupportFragmentManager().findFragmentById(R.id.container).startActivityForResult(intent, requestCode);
    }
}
