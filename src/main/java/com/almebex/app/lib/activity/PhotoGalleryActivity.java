/*
 * Wraps each URL from the "imageList" extra in a MediaInfo, pages them with
 * ScreenSlidePagerAdapter, and opens at the "position" extra, defaulting to the first page.
 */
package com.almebex.app.lib.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.almebex.app.lib.R;
import com.almebex.app.lib.mediagallery.MediaInfo;
import com.almebex.app.lib.mediagallery.ScreenSlidePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen, zoomable pages of the "imageList" extra's image URLs, opened at the "position"
 * extra; the close button ends it.
 */
public class PhotoGalleryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery);
        List<MediaInfo> media = new ArrayList<>();
        // The "imageList" extra must be present; a missing one gives null here, and the loop
        // throws.
        for (String url : getIntent().getStringArrayListExtra("imageList")) {
            media.add(new MediaInfo(url, false));
        }
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager(), media, true));
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
        findViewById(R.id.btnClose).setOnClickListener(v -> finish());
    }
}
