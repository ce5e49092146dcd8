package com.mivorio.dev604137.app599506;

import android.content.Context;
import android.os.UserManager;

public final class LinkUtils {

    /**
     * True when the user may not change the wallpaper.
     */
    public static boolean isRestricted() {
        UserManager userManager =
                (UserManager) MivorioApplication.getInstance().getSystemService(Context.USER_SERVICE);
        return userManager.hasUserRestriction(UserManager.DISALLOW_SET_WALLPAPER);
    }
}
