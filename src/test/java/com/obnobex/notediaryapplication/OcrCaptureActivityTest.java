/*
 * Robolectric tests of the text-scan flow, from a new note's menu through OcrCaptureActivity and
 * the camera capture it starts, back into the note. The scan helper draws the given lines as black
 * text on a white PNG and writes it to the Uri the camera intent names. It then returns RESULT_OK
 * to the scan screen and forwards that screen's result to the note. The tests check what text ends
 * up in the note's editor, or the toast shown when none is found.
 */
package com.obnobex.notediaryapplication;

import static com.obnobex.notediaryapplication.TestSupport.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.obnobex.notediaryapplication.ocr.OcrCaptureActivity;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import jp.wasabeef.richeditor.RichEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrCaptureActivityTest {
    private CreateNoteActivity note;
    private RichEditor content;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshInstall();
        // Built without extras, so the note starts empty.
        note = Robolectric.buildActivity(CreateNoteActivity.class).setup().get();
        content = note.findViewById(R.id.richEdittext_content);
    }

    /** Scans a photo that the camera returns as the given lines; returns the OCR screen's result. */
    private OcrCaptureActivity scan(String... lines) throws Exception {
        tapMenu(note, R.id.action_ocr);
        Intent scan = shadowOf(note).getNextStartedActivity();
        // The scan screen starts the camera capture as soon as it is set up.
        OcrCaptureActivity ocr = Robolectric.buildActivity(OcrCaptureActivity.class, scan).setup().get();
        Intent camera = shadowOf(ocr).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // The canvas is 900x300 with text in 56-point bold, and line i has its baseline at 110 +
        // 100*i, so two lines sit at 110 and 210; with no lines the image stays blank.
        BufferedImage photo = new BufferedImage(900, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = photo.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 900, 300);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 56));
        for (int i = 0; i < lines.length; i++) g.drawString(lines[i], 40, 110 + 100 * i);
        g.dispose();
        // The photo is written to the Uri the camera was asked to fill, where the scan screen
        // reads it.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            ImageIO.write(photo, "png", out);
        }
        // The scan screen finishes itself as soon as it handles the camera result.
        shadowOf(ocr).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(ocr.isFinishing());
        // The scan screen's result code and intent are handed to the note by hand, as the
        // framework would on return.
        shadowOf(note).receiveResult(scan, shadowOf(ocr).getResultCode(), shadowOf(ocr).getResultIntent());
        return ocr;
    }

    @Test
    public void textReadFromThePhotoGoesToTheContentOfANewNoteWithNoFocus() throws Exception {
        OcrCaptureActivity ocr = scan("Buy fresh bread", "Call Anna at noon");
        assertEquals(CommonStatusCodes.SUCCESS, shadowOf(ocr).getResultCode());
        // The recognised lines are joined with a newline and placed as the note content.
        assertEquals("Buy fresh bread\nCall Anna at noon", content.getHtml());
    }

    @Test
    public void aPhotoWithoutTextLeavesTheNote() throws Exception {
        OcrCaptureActivity ocr = scan();
        // When no text is found, the scan screen sets no result intent, shows a toast and leaves
        // the note content empty.
        assertNull(shadowOf(ocr).getResultIntent());
        assertEquals("No text found in the photo", ShadowToast.getTextOfLatestToast());
        assertEquals("", content.getHtml());
    }
}
