/*
 * Shows one image full screen: the path comes from the "ImageSel" intent extra, and Glide loads it
 * into the bound ImageView.
 */
package com.obnobex.notediaryapplication;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

public class GalleryActivity extends AppCompatActivity {

    @BindView(R.id.imgvwSelectedImage)
    ImageView imgvwSelectedImage;

    private String imgPath = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_gallery);
        // Binding must come after setContentView so the annotated view can be found.
        ButterKnife.bind(this);
        // The starting intent must carry extras. A missing "ImageSel" key gives null, which the
        // check below skips.
        imgPath = getIntent().getExtras().getString("ImageSel");

        if (imgPath != null && imgPath.length() > 0) {

            Glide
                    .with(this)
                    .load(imgPath)
                    .into(imgvwSelectedImage);

        }
    }
}
