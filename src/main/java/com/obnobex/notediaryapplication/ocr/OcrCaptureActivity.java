package com.obnobex.notediaryapplication.ocr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.widget.Toast;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.io.File;

/**
 * Takes a photo with the camera and reads its text. The text goes back under "String" with
 * CommonStatusCodes.SUCCESS; a cancelled photo or one without text returns no text.
 */
public class OcrCaptureActivity extends AppCompatActivity {
    private static final int RC_CAMERA = 1;
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photo = new File(getCacheDir(), "ocr_capture.jpg");
        if (savedInstanceState == null) {
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".com.obnobex.notediaryapplication.provider", photo);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, RC_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String text = "";
        Bitmap bitmap = resultCode == RESULT_OK ? BitmapFactory.decodeFile(photo.getAbsolutePath()) : null;
        if (bitmap != null) {
            TextRecognizer recognizer = new TextRecognizer.Builder(this).build();
            SparseArray<TextBlock> blocks = recognizer.detect(new Frame.Builder().setBitmap(bitmap).build());
            for (int i = 0; i < blocks.size(); i++) {
                text += (i == 0 ? "" : "\n") + blocks.valueAt(i).getValue();
            }
            recognizer.release();
        }
        if (text.length() > 0) {
            Intent result = new Intent();
            result.putExtra("String", text);
            setResult(CommonStatusCodes.SUCCESS, result);
        } else {
            Toast.makeText(this, bitmap == null ? "No photo taken" : "No text found in the photo", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
