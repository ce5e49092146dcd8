package com.mivorio.dev604137.app599506;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not part of this project: it loads and shows no ads, and
 * leaves the ad layout empty.
 */
public final class AdLoader {

    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout, AdConfig.AdPlacements placement) {
    }
}
