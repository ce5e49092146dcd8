package com.mivorio.dev604137.app599506;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the decoded images in memory, up to an eighth of the app's memory class, and decodes the
 * missing ones on background threads.
 */
public final class ViewerSettings {

    private static ViewerSettings instance;

    private final LruCache<String, BitmapDrawable> cache;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    private ViewerSettings(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int cacheBytes = activityManager.getMemoryClass() * 1024 * 1024 / 8;
        cache = new LruCache<String, BitmapDrawable>(cacheBytes) {
            @Override
            protected int sizeOf(String path, BitmapDrawable drawable) {
                return drawable.getBitmap().getByteCount();
            }
        };
    }

    public static synchronized ViewerSettings get(Context context) {
        if (instance == null) {
            instance = new ViewerSettings(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the cached image of path, or null after handing task to a background thread, which
     * decodes the image, caches it and shows it.
     */
    public BitmapDrawable getCachedDrawable(final String path, final ImageTask task) {
        BitmapDrawable cached = cache.get(path);
        if (cached == null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    BitmapDrawable drawable = task.load();
                    if (drawable != null) {
                        cache.put(path, drawable);
                    }
                }
            });
        }
        return cached;
    }
}
