package com.mivorio.dev604137.app599506;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one asset image for an ImageView. The view's tag holds the path it waits for; a view
 * that was rebound to another path meanwhile keeps its image.
 */
public class ImageTask {

    private final ImageView imageView;
    private final String path;

    public ImageTask(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
    }

    /**
     * Runs on a background thread: decodes the asset, hands the image to the main thread to be
     * shown and returns it, or null when the asset can't be read.
     */
    BitmapDrawable load() {
        final BitmapDrawable drawable;
        try (InputStream in = imageView.getContext().getAssets().open(path)) {
            drawable = new BitmapDrawable(imageView.getResources(), BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (path.equals(imageView.getTag())) {
                    imageView.setImageDrawable(drawable);
                    imageView.setTag(null); // loading successful
                }
            }
        });
        return drawable;
    }
}
