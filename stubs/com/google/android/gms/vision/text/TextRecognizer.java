/*
 * Stand-in for Google Mobile Vision's TextRecognizer (play-services-vision, not served here; the
 * real recognizer runs inside Google Play services). It does the reading for real by handing the
 * frame's image to the tesseract command (Debian's tesseract-ocr) and returns one TextBlock per
 * paragraph that tesseract prints.
 */
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class TextRecognizer {

    private TextRecognizer() {
    }

    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        File image = null;
        try {
            image = File.createTempFile("ocr", ".png");
            try (FileOutputStream out = new FileOutputStream(image)) {
                frame.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Process process = new ProcessBuilder("tesseract", image.getAbsolutePath(), "stdout")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            process.waitFor();
            for (String paragraph : text.split("\\n\\s*\\n")) {
                if (paragraph.trim().length() > 0) {
                    blocks.append(blocks.size(), new TextBlock(paragraph.trim()));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (image != null) {
                image.delete();
            }
        }
        return blocks;
    }

    /**
     * Does nothing here, whereas the real recognizer frees its detector's resources.
     */
    public void release() {
    }

    public static class Builder {
        /**
         * The context is ignored here, whereas the real builder uses it to set up the detector.
         */
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
