package com.obnobex.notediaryapplication;

import static com.obnobex.notediaryapplication.TestSupport.query;
import static com.obnobex.notediaryapplication.TestSupport.tagCount;
import static com.obnobex.notediaryapplication.TestSupport.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.applandeo.materialcalendarview.CalendarView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateNoteActivityTest {
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshInstall();
        db = DatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
    }

    private static CreateNoteActivity open(Intent intent) {
        return Robolectric.buildActivity(CreateNoteActivity.class, intent).setup().get();
    }

    private static RichEditor editor(Activity activity, int id) {
        RichEditor editor = activity.findViewById(id);
        // the editor page has loaded: from here on its actions run as JavaScript
        shadowOf(editor).getWebViewClient().onPageFinished(editor, "file:///android_asset/editor.html");
        return editor;
    }

    /** The user taps into an editor: the host's WebView has no engine to take focus, so focus is handed to it as Android does. */
    private static void focus(RichEditor editor) {
        shadowOf((Activity) editor.getContext()).setCurrentFocus(editor);
        editor.getOnFocusChangeListener().onFocusChange(editor, true);
    }

    /** Taps the mic; the recognizer hears these, best first. */
    private static void dictate(CreateNoteActivity note, String... heard) {
        note.findViewById(R.id.action_voice).performClick();
        Intent speech = shadowOf(note).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        shadowOf(note).receiveResult(speech, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of(heard))));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void newNoteIsSavedWithTheToDoTagAndNeedsATitle() {
        CreateNoteActivity note = open(new Intent());
        assertEquals("To-Do", text(note, R.id.textview_tag));
        assertEquals("1", text(note, R.id.btnTagSel));
        RichEditor title = note.findViewById(R.id.richEdittext_title);
        RichEditor content = note.findViewById(R.id.richEdittext_content);
        content.setHtml("milk and bread");
        tapMenu(note, R.id.action_save);
        assertEquals("Please enter the title for the note", ShadowToast.getTextOfLatestToast());
        assertTrue(!note.isFinishing());
        assertEquals("0", query("SELECT count(*) FROM note"));

        title.setHtml("Shopping");
        tapMenu(note, R.id.action_save);
        assertEquals("Saving note....", ShadowToast.getTextOfLatestToast());
        assertTrue(note.isFinishing());
        Note saved = db.getNoteList(0).get(0);
        assertEquals("Shopping", saved.getTitle());
        assertEquals("milk and bread", saved.getContent());
        assertEquals("To-Do", saved.getTags());
        assertEquals(1, tagCount("To-Do"));
    }

    @Test
    public void editedNoteIsUpdatedBySaveBackAndUpAndReDated() {
        db.insertIntoNoteList("Plan", "first", "", "20240301090000", "To-Do, Work", 0);
        Intent intent = new Intent().putExtra("noteSelected", db.getNoteList(0).get(0));
        CreateNoteActivity note = open(intent);
        assertEquals("Edit Note", note.getSupportActionBar().getTitle());
        assertEquals("01 Mar 2024", text(note, R.id.text_date));
        assertEquals("To-Do, Work", text(note, R.id.textview_tag));
        RichEditor content = note.findViewById(R.id.richEdittext_content);
        assertEquals("first", content.getHtml());

        note.findViewById(R.id.text_date).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.APRIL, 2, 10, 0, 0);
        note.onSelect(List.of(day));
        assertEquals("02 Apr 2024", text(note, R.id.text_date));
        content.setHtml("saved");
        tapMenu(note, R.id.action_save);
        assertEquals("saved", db.getNoteList(0).get(0).getContent());
        assertEquals("20240402", query("SELECT CalenderDate FROM note"));
        assertEquals("1", query("SELECT count(*) FROM note"));

        note = open(intent);
        ((RichEditor) note.findViewById(R.id.richEdittext_content)).setHtml("by back");
        note.onBackPressed();
        assertTrue(note.isFinishing());
        assertEquals("by back", db.getNoteList(0).get(0).getContent());
        // without the picker the note keeps the date it was opened with
        assertEquals("20240301", query("SELECT CalenderDate FROM note"));

        note = open(intent);
        ((RichEditor) note.findViewById(R.id.richEdittext_content)).setHtml("by up");
        shadowOf(note).clickMenuItem(android.R.id.home);
        assertEquals("by up", db.getNoteList(0).get(0).getContent());
        assertEquals("1", query("SELECT count(*) FROM note"));
    }

    @Test
    public void formattingActionsRunOnTheFocusedEditorAndVoiceIsAppended() {
        CreateNoteActivity note = open(new Intent());
        RichEditor title = editor(note, R.id.richEdittext_title);
        RichEditor content = editor(note, R.id.richEdittext_content);
        int[][] toggles = {
                {R.id.action_bold, R.drawable.ic_bold_sel, R.drawable.ic_bold_},
                {R.id.action_italic, R.drawable.ic_italic_sel, R.drawable.ic_italic},
                {R.id.action_strikethrough, R.drawable.ic_strikethrough_sel, R.drawable.ic_strikethrough},
                {R.id.action_underline, R.drawable.ic_underlined_sel, R.drawable.ic_underlined},
                {R.id.action_insert_bullets, R.drawable.ic_bullet_dots_sel, R.drawable.ic_bullet_dots},
                {R.id.action_insert_numbers, R.drawable.ic_bullet_number_sel, R.drawable.ic_bullet_number}};
        String[] scripts = {"setBold", "setItalic", "setStrikeThrough", "setUnderline", "setBullets", "setNumbers"};
        for (int i = 0; i < toggles.length; i++) {
            ImageButton button = note.findViewById(toggles[i][0]);
            button.performClick();
            assertEquals("javascript:RE." + scripts[i] + "();", shadowOf(title).getLastEvaluatedJavascript());
            assertEquals(toggles[i][1], shadowOf(button.getDrawable()).getCreatedFromResId());
            button.performClick();
            assertEquals(toggles[i][2], shadowOf(button.getDrawable()).getCreatedFromResId());
        }
        focus(title);
        dictate(note, "Weekend plans");
        assertEquals("Weekend plans", title.getHtml());
        focus(content);
        int[] actions = {R.id.action_undo, R.id.action_redo, R.id.action_subscript, R.id.action_superscript,
                R.id.action_align_left, R.id.action_align_center, R.id.action_align_right,
                R.id.action_blockquote, R.id.action_insert_checkbox};
        String[] plain = {"undo", "redo", "setSubscript", "setSuperscript", "setJustifyLeft",
                "setJustifyCenter", "setJustifyRight", "setBlockquote", "setTodo"};
        for (int i = 0; i < actions.length; i++) {
            note.findViewById(actions[i]).performClick();
            assertTrue(shadowOf(content).getLastEvaluatedJavascript().startsWith("javascript:RE." + plain[i] + "("));
        }

        content.setHtml("Dear diary");
        dictate(note, " it rained today", "it rained to day");
        assertEquals("Dear diary it rained today", content.getHtml());
        tapMenu(note, R.id.action_save);
        assertEquals("Weekend plans", db.getNoteList(0).get(0).getTitle());
    }

    @Test
    public void aTitleAloneIsSavedByBackAfterARefusedSaveAndByUpWhenAsked() {
        CreateNoteActivity note = open(new Intent());
        tapMenu(note, R.id.action_save);
        assertEquals("Please enter the title for the note", ShadowToast.getTextOfLatestToast());
        ((RichEditor) note.findViewById(R.id.richEdittext_title)).setHtml("Errands");
        note.onBackPressed();
        assertTrue(note.isFinishing());
        assertEquals("Errands", db.getNoteList(0).get(0).getTitle());

        note = open(new Intent());
        ((RichEditor) note.findViewById(R.id.richEdittext_title)).setHtml("Call the bank");
        shadowOf(note).clickMenuItem(android.R.id.home);
        assertTrue(!note.isFinishing());
        assertEquals("Do you want to save the Note?", TestSupport.yes());
        assertTrue(note.isFinishing());
        assertEquals("1", query("SELECT count(*) FROM note WHERE Title=?", "Call the bank"));
    }

    @Test
    public void aDiaryEntryOpensAndSavesWhenTheDiaryTagIsGone() {
        db.deleteFromTagList("Diary");
        CreateNoteActivity note = open(new Intent().putExtra("dateSelected", "20240310"));
        assertEquals("", text(note, R.id.textview_tag));
        ((RichEditor) note.findViewById(R.id.richEdittext_title)).setHtml("Rest day");
        tapMenu(note, R.id.action_save);
        assertEquals("20240310", query("SELECT CalenderDate FROM note WHERE Title=?", "Rest day"));
    }

    @Test
    public void pictureFromCameraOrGalleryIsShownSavedAndOpened() throws Exception {
        CreateNoteActivity note = open(new Intent());
        ((RichEditor) note.findViewById(R.id.richEdittext_title)).setHtml("Trip");
        ImageView attachment = note.findViewById(R.id.image_attachment);

        tapMenu(note, R.id.action_attachment);
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.xlinlayTakePhoto).performClick();
        assertEquals(111, shadowOf(note).getLastRequestedPermission().requestCode);
        note.onRequestPermissionsResult(111, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        View snackbar = note.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Please Grant Permissions to capture and save Image", ((TextView) snackbar).getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        note.onRequestPermissionsResult(111, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(note).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(photo.toString().startsWith("content://com.obnobex.notediaryapplication.com.obnobex.notediaryapplication.provider/"));
        shadowOf(note).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, attachment.getVisibility());

        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri picked = Uri.parse("content://gallery.app/images/7");
        RoboCursor row = new RoboCursor();
        row.setColumnNames(List.of(MediaStore.Images.Media.DATA));
        row.setResults(new Object[][]{{picture.getAbsolutePath()}});
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(picked, row);
        tapMenu(note, R.id.action_attachment);
        ShadowDialog.getLatestDialog().findViewById(R.id.xlinlayChooseGallery).performClick();
        Intent gallery = shadowOf(note).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(note).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

        attachment.performClick();
        Intent view = shadowOf(note).getNextStartedActivity();
        assertEquals(picture.getAbsolutePath(), view.getStringExtra("ImageSel"));
        GalleryActivity gallerySeen = Robolectric.buildActivity(GalleryActivity.class, view).setup().get();
        ImageView shown = gallerySeen.findViewById(R.id.imgvwSelectedImage);
        for (long end = System.currentTimeMillis() + 10000; shown.getDrawable() == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNotNull(shown.getDrawable());

        tapMenu(note, R.id.action_save);
        assertEquals(picture.getAbsolutePath(), db.getNoteList(0).get(0).getImgPath());
    }

    @Test
    public void chosenAndAddedTagsComeBackToTheNote() {
        db.insertIntoTagList("Work", 0);
        CreateNoteActivity note = open(new Intent());
        note.findViewById(R.id.btnTagSel).performClick();
        Intent choose = shadowOf(note).getNextStartedActivity();
        ActivityController<TagSelectActivity> controller = Robolectric.buildActivity(TagSelectActivity.class, choose).setup();
        TagSelectActivity tags = controller.get();
        RecyclerView list = tags.findViewById(R.id.recyclerTags);
        assertEquals(List.of("To-Do", "Work"), TestSupport.shownTitles(list));
        assertTrue(((android.widget.CheckBox) list.getChildAt(0).findViewById(R.id.checkBox)).isChecked());
        list.getChildAt(1).performClick();

        tapMenu(tags, R.id.action_add_tag);
        Dialog add = ((DialogFragment) tags.getFragmentManager().findFragmentByTag("add_tag")).getDialog();
        EditText name = add.findViewById(R.id.editext_addTag);
        ((android.support.v7.app.AlertDialog) add).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Please enter Tag name", name.getError().toString());
        name.setText("Home");
        ((android.support.v7.app.AlertDialog) add).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("To-Do", "Work", "Home"), TestSupport.shownTitles(list));
        assertEquals("0", query("SELECT Count FROM tag WHERE Name='Home'"));
        list.getChildAt(2).findViewById(R.id.checkBox).performClick();

        tapMenu(tags, R.id.action_done);
        assertEquals(100, shadowOf(tags).getResultCode());
        shadowOf(note).receiveResult(choose, 100, shadowOf(tags).getResultIntent());
        assertEquals("To-Do, Work, Home", text(note, R.id.textview_tag));
        assertEquals("3", text(note, R.id.btnTagSel));
    }
}
