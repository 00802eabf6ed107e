/*
 * Robolectric tests that run DatabaseHelper against a freshly installed database and check its
 * results two ways: through the helper's own getters, and through raw SQL via TestSupport.query.
 * Each test resets the install and then fetches the helper for the application. Notes are saved
 * with yyyyMMddHHmmss dates and comma-separated tag strings, and passing 0 as the last insert
 * argument creates a new row. setShowDiary(true) makes the helper list the Diary tag and include
 * diary notes in the plain note lists. Export is checked by reading the written CSV back from
 * external storage.
 */
package com.obnobex.notediaryapplication;

import static com.obnobex.notediaryapplication.TestSupport.query;
import static com.obnobex.notediaryapplication.TestSupport.setShowDiary;
import static com.obnobex.notediaryapplication.TestSupport.tagCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        // The reset runs before getHelper so that every test starts from first-start state rather
        // than from the previous test's rows.
        TestSupport.freshInstall();
        db = DatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Keeps the list order, because several assertions check the newest-first sort and not just
     * membership.
     */
    private static List<String> titles(ArrayList<Note> notes) {
        List<String> titles = new ArrayList<>();
        for (Note note : notes) titles.add(note.getTitle());
        return titles;
    }

    private static List<String> names(ArrayList<Tag> tags) {
        List<String> names = new ArrayList<>();
        for (Tag tag : tags) names.add(tag.getname());
        return names;
    }

    @Test
    public void firstStartCopiesTheShippedDatabase() {
        // With the diary hidden, the tag list holds only To-Do; the shipped Diary tag appears once
        // the diary is shown.
        assertEquals(List.of("To-Do"), names(db.getTagList()));
        setShowDiary(true);
        assertEquals(List.of("To-Do", "Diary"), names(db.getTagList()));
        assertEquals("To-Do", db.getToDoListTag().getname());
        assertEquals("Diary", db.getDiaryTag().getname());
        // the helper's own connection reads the copy too, at the shipped version
        assertEquals("78", query("SELECT count(*) FROM quotes"));
        // The version is read through the helper's own connection, so the copied file must already
        // be opened at version 2.
        assertEquals(2, db.getReadableDatabase().getVersion());
        assertTrue(db.getDailyQuotes().length() > 0);
    }

    @Test
    public void listsFilterByTrashDiaryDateAndTag() {
        // A last argument of 0 inserts a new row, while an existing id updates that row instead,
        // as savedNotesAreUpdatedInPlace shows.
        assertTrue(db.insertIntoNoteList("Old", "a", "", "20240301090000", "To-Do", 0));
        assertTrue(db.insertIntoNoteList("Dear diary", "b", "", "20240305143000", "Diary", 0));
        assertTrue(db.insertIntoNoteList("Home work", "c", "", "20240305150000", "Home, Work", 0));

        // Newest first, and the Diary note is left out while the diary is hidden: Home work (5
        // Mar, 15:00) comes before Old (1 Mar).
        assertEquals(List.of("Home work", "Old"), titles(db.getNoteList(0)));
        assertEquals(List.of("Dear diary"), titles(db.getDiaryList(0)));
        // The date lookup behaves differently from the note list: while the diary is hidden it
        // returns only the diary note of 20240305, and once the diary is shown it returns both
        // notes of that day.
        assertEquals(List.of("Dear diary"), titles(db.getNoteOfDate("20240305")));
        // The tag filter finds Work inside the stored string "Home, Work".
        assertEquals(List.of("Home work"), titles(db.getNoteListOfSelectedTag("Work")));
        // CalenderDate keeps the first eight characters of the created date, so 20240305150000 is
        // stored as 20240305.
        assertEquals("20240305", query("SELECT CalenderDate FROM note WHERE Title='Home work'"));

        setShowDiary(true);
        assertEquals(List.of("Home work", "Dear diary", "Old"), titles(db.getNoteList(0)));
        // When the diary is shown, the diary list also returns the two non-diary notes.
        assertEquals(3, db.getDiaryList(0).size());
        assertEquals(List.of("Home work", "Dear diary"), titles(db.getNoteOfDate("20240305")));

        // Position 2 in the newest-first list is Old, the earliest note.
        int id = db.getNoteList(0).get(2).getId();
        // false only moves the note to trash, where getNoteList(1) lists it; true deletes the row,
        // after which query returns null.
        db.moveToTrash("" + id, false);
        assertEquals(List.of("Old"), titles(db.getNoteList(1)));
        assertEquals(2, db.getNoteList(0).size());
        db.moveToTrash("" + id, true);
        assertEquals(0, db.getNoteList(1).size());
        assertNull(query("SELECT Title FROM note WHERE Id=" + id));
    }

    @Test
    public void savedNotesAreUpdatedInPlace() {
        db.insertIntoNoteList("First", "a", "", "20240301090000", "To-Do", 0);
        int id = db.getNoteList(0).get(0).getId();
        // An existing id overwrites that row in place, so the id is unchanged and every field,
        // including the image path, takes the new values.
        assertTrue(db.insertIntoNoteList("Second", "b", "/p.jpg", "20240402100000", "Work", id));
        Note note = db.getNoteList(0).get(0);
        assertEquals(id, note.getId());
        assertEquals("Second", note.getTitle());
        assertEquals("/p.jpg", note.getImgPath());
        // CalenderDate is recomputed from the new date on update, not kept from the insert.
        assertEquals("20240402", query("SELECT CalenderDate FROM note WHERE Id=" + id));

        db.UpdateNote("Third", "c", "", "20240503110000", "Home", id);
        assertEquals("Third", db.getNoteList(0).get(0).getTitle());
        assertEquals("20240503", query("SELECT CalenderDate FROM note WHERE Id=" + id));
        // a date that is not yyyyMMddHHmmss saves nothing
        assertTrue(!db.insertIntoNoteList("Bad", "", "", "2024-05-03", "Home", 0));
        assertEquals(1, db.getNoteList(0).size());
    }

    @Test
    public void tagCountsRenamesAndDeletes() {
        // The names with a space and an apostrophe are there so the quoted delete list further
        // down can be checked.
        db.insertIntoTagList("Work", 0);
        db.insertIntoTagList("b c", 0);
        db.insertIntoTagList("it's", 0);
        // A comma-separated list raises each named tag by one; the leading # and the letter case
        // are ignored, so #work counts toward Work, which reaches 2 after the next call.
        db.updateTagCount("#To-Do, #work");
        db.updateTagCount("Work");
        assertEquals(1, tagCount("To-Do"));
        assertEquals(2, tagCount("Work"));
        // Lowers the count by one, from 2 to 1.
        db.removeTagCount("Work");
        assertEquals(1, tagCount("Work"));

        int id = Integer.parseInt(query("SELECT Id FROM tag WHERE Name='Work'"));
        // Renames the tag and overwrites its count and color; the color is stored as the signed
        // int it was given.
        db.updateTagList("Job", 5, -65536, id);
        assertEquals("5", query("SELECT Count FROM tag WHERE Name='Job'"));
        assertEquals("-65536", query("SELECT color FROM tag WHERE Name='Job'"));

        // Names may be bare or single-quoted, with an apostrophe doubled inside quotes; all three
        // tags go and only To-Do is left.
        db.deleteFromTagList("Job, 'b c','it''s'");
        assertEquals(List.of("To-Do"), names(db.getTagList()));
    }

    @Test
    public void favouriteIsSavedAndDeleted() {
        // Despite its name, this call saves the verse and returns true on success.
        assertTrue(db.getAllFromFavorite("Psalms", 23, 1, "The verse"));
        assertEquals("The verse", query("SELECT Text FROM favorite WHERE Book='Psalms' AND Chapter=23 AND Verse=1"));
        // The favorite is found by its book, chapter and verse.
        db.deleteFromFavorite("Psalms", 23, 1);
        assertEquals("0", query("SELECT count(*) FROM favorite"));
    }

    @Test
    public void exportWritesBothHeaderRowsAndEveryNote() throws Exception {
        db.insertIntoNoteList("Milk", "buy, two", "", "20240301090000", "To-Do", 0);
        db.exportDB();
        List<String> lines = Files.readAllLines(new File(Environment.getExternalStorageDirectory(), "NoteBackUp.csv").toPath());
        // Two header rows come first, a fixed label row and then the note column names, and every
        // field is double-quoted.
        assertEquals("\"NoteTitle\",\"Description\",\"ImagePath\",\"CreatedDate\"", lines.get(0));
        assertEquals("\"Title\",\"Content\",\"ImgPath\",\"CreatedDate\"", lines.get(1));
        // The quoting keeps "buy, two" as one field, and an empty image path is written as "".
        assertEquals("\"Milk\",\"buy, two\",\"\",\"20240301090000\"", lines.get(2));
    }
}
