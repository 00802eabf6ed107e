/*
 * Robolectric tests that drive MainActivity through its note list, long-click confirmation
 * dialogs, menu, add button and storage permission callback. setUp seeds a Work tag and three
 * notes tagged To-Do, Diary, and Work plus To-Do, and raises the tag counts so To-Do is at 2 and
 * Work at 1. Only then does it launch the activity, so the first list already holds these rows.
 * The tests check which titles are shown, which intents are started and what the database holds
 * afterwards, using TestSupport helpers for queries, dialogs and menus.
 */
package com.obnobex.notediaryapplication;

import static com.obnobex.notediaryapplication.TestSupport.query;
import static com.obnobex.notediaryapplication.TestSupport.setShowDiary;
import static com.obnobex.notediaryapplication.TestSupport.shownTitles;
import static com.obnobex.notediaryapplication.TestSupport.tagCount;
import static com.obnobex.notediaryapplication.TestSupport.tapMenu;
import static com.obnobex.notediaryapplication.TestSupport.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private DatabaseHelper db;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshInstall();
        db = DatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
        db.insertIntoTagList("Work", 0);
        db.insertIntoNoteList("Old note", "<b>first</b> line", "", "20240301090000", "To-Do", 0);
        db.insertIntoNoteList("Diary day", "dear diary", "", "20240302090000", "Diary", 0);
        db.insertIntoNoteList("New note", "second", "", "20240303090000", "Work, To-Do", 0);
        // Counts are set here directly: To-Do ends at 2 and Work at 1, the baseline the trash test
        // compares against.
        db.updateTagCount("To-Do");
        db.updateTagCount("Work, To-Do");
        // setup takes the activity through create, start and resume, so the list is loaded before
        // the first assertion.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        list = main.findViewById(R.id.recyclerNotes);
    }

    private View row(int position) {
        // shownTitles is called first, and its result discarded, so the child read next belongs to
        // the rows the title checks saw.
        shownTitles(list);
        return list.getChildAt(position);
    }

    @Test
    public void notesListShowsNewestFirstWithoutDiaryAndOpensTheTappedNote() {
        // Newest first, with the Diary note hidden by the default setting.
        assertEquals(List.of("New note", "Old note"), shownTitles(list));
        // Markup is stripped from the preview, so "<b>first</b> line" is shown as "first line".
        assertEquals("first line", ((TextView) row(1).findViewById(R.id.text_content)).getText().toString());
        // 20240301090000 is shown as "01 Mar 2024".
        assertEquals("01 Mar 2024", ((TextView) row(1).findViewById(R.id.text_date)).getText().toString());
        assertEquals("Work, To-Do", ((TextView) row(0).findViewById(R.id.text_tags)).getText().toString());

        // A tap opens the editor with the tapped note passed as the noteSelected extra.
        row(1).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateNoteActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Old note", open.<Note>getParcelableExtra("noteSelected").getTitle());

        setShowDiary(true);
        // The list is rebuilt on resume, which is how the changed diary setting becomes visible.
        controller.pause().resume();
        assertEquals(List.of("New note", "Diary day", "Old note"), shownTitles(list));
    }

    @Test
    public void deleteMovesToTrashAndTrashDeletesForGood() {
        // yes() confirms the dialog and returns its message, so the prompt text is checked as
        // well.
        row(1).performLongClick();
        assertEquals("Move this note to Trash?", yes());
        assertEquals(List.of("New note"), shownTitles(list));
        // Moving to trash lowers To-Do from 2 to 1.
        assertEquals(1, tagCount("To-Do"));

        tapMenu(main, R.id.action_trash);
        // The trash view retitles the screen and hides the add button.
        assertEquals("Trash", main.getSupportActionBar().getTitle());
        assertEquals(View.GONE, main.findViewById(R.id.fabNewNote).getVisibility());
        assertEquals(List.of("Old note"), shownTitles(list));
        row(0).performLongClick();
        assertEquals("Delete this note for good?", yes());
        assertEquals(List.of(), shownTitles(list));
        assertNull(query("SELECT Id FROM note WHERE Title='Old note'"));
        // A permanent delete from trash leaves the count at 1, so the count is lowered only once
        // per note.
        assertEquals(1, tagCount("To-Do"));
    }

    @Test
    public void tagListsItsNotesAndANewNoteThereStartsWithIt() {
        SubMenu tags = TestSupport.menu(main).findItem(R.id.action_tags).getSubMenu();
        // The submenu holds To-Do and Work, with Diary hidden, so Work is at index 1.
        assertEquals(2, tags.size());
        assertEquals("Work", tags.getItem(1).getTitle());
        tags.performIdentifierAction(tags.getItem(1).getItemId(), 0);
        assertEquals("Work", main.getSupportActionBar().getTitle());
        assertEquals(List.of("New note"), shownTitles(list));

        // While a tag is selected, the add button passes that tag as the tagSelected extra.
        main.findViewById(R.id.fabNewNote).performClick();
        Intent create = shadowOf(main).getNextStartedActivity();
        assertEquals("Work", create.<Tag>getParcelableExtra("tagSelected").getname());
        // An editor built from that intent shows the passed tag.
        CreateNoteActivity note = Robolectric.buildActivity(CreateNoteActivity.class, create).setup().get();
        assertEquals("Work", ((TextView) note.findViewById(R.id.textview_tag)).getText().toString());

        tapMenu(main, R.id.action_notes);
        main.findViewById(R.id.fabNewNote).performClick();
        // Once back on all notes, the add button starts the editor with no extras.
        assertNull(shadowOf(main).getNextStartedActivity().getExtras());
    }

    @Test
    public void exportAsksForStorageThenWritesTheCsv() {
        // Export first asks for storage permission and writes nothing until it is granted.
        tapMenu(main, R.id.action_export);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        File csv = new File(Environment.getExternalStorageDirectory(), "NoteBackUp.csv");
        assertTrue(!csv.exists());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is delivered through the activity's callback, which then writes the CSV and
        // reports its absolute path in a toast.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(csv.exists());
        assertEquals("Exported successfully to " + csv.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }
}
