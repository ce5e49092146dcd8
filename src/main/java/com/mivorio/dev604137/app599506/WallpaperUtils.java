/*
 * Wallpaper checks made through the application singleton, so they need no context argument:
 * whether setting a wallpaper is blocked, and whether an app handles the chooser; openChooser then
 * starts that chooser.
 */
package com.mivorio.dev604137.app599506;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;

public final class WallpaperUtils {

    public static boolean isWallpaperBlocked() {
        // getInstance is set in MivorioApplication.onCreate, so these methods only work after the
        // application has been created.
        return !WallpaperManager.getInstance(MivorioApplication.getInstance()).isSetWallpaperAllowed();
    }

    /**
     * True when an app handles the system's wallpaper chooser.
     */
    public static boolean canUseChooser() {
        // resolveActivity returns null when no installed activity answers ACTION_SET_WALLPAPER.
        return new Intent(Intent.ACTION_SET_WALLPAPER)
                .resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
    }

    public static void openChooser(Activity activity) {
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                activity.getString(R.string.set_as_chooser_title)));
    }
}
