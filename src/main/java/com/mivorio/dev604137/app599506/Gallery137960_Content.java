/*
 * Detail screen that decodes one bundled photo asset into the photo view. The base class's
 * onCreate has already set photo_content_main, so findViewById finds R.id.photo. The file name
 * comes from Gallery137960_photo_files, and the file is read from the gallery's asset folder. The
 * overrides keep the toolbar shown and name Gallery137960 as the only parent; Up to it is offered
 * only when the theme_name string is material.
 */
package com.mivorio.dev604137.app599506;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the photo of Gallery137960_photo_files at the index_position extra.
 */
public class Gallery137960_Content extends MivorioActivity {

    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery137960_activity_title);

        // A missing extra falls back to 0, the first photo. An index past the end of the array
        // throws ArrayIndexOutOfBoundsException.
        int position = getIntent().getIntExtra("index_position", 0);
        String path = "Gallery137960" + "/gallery_599506_604137_137960/"
                + getResources().getStringArray(R.array.Gallery137960_photo_files)[position];
        ImageView photo = findViewById(R.id.photo);

        // The decode runs on the main thread. An asset that can't be opened prints its stack trace
        // and leaves the view without an image.
        try (InputStream in = getAssets().open(path)) {
            photo.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery137960_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[]{Gallery137960.class.getName()};
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return themeChecker.matchesTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content_main);
    }
}
