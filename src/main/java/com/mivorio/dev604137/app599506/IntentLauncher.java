package com.mivorio.dev604137.app599506;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class IntentLauncher {

    /**
     * An intent that hands uri to an app: sms and smsto to a messaging app, others to a viewer.
     */
    public static Intent createIntent(Uri uri, String scheme) {
        boolean sms = "sms".equals(scheme) || "smsto".equals(scheme);
        return new Intent(sms ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
    }

    /**
     * Opens an app link mivorio://SCREEN/PAGE: the screen is the activity class of that name in
     * this package, and the page, slash first, goes in its NAVIGATION_PAGE extra. False when there
     * is no such screen.
     */
    public static boolean tryOpenUri(Activity activity, Uri uri) {
        try {
            Intent intent = new Intent(activity,
                    Class.forName("com.mivorio.dev604137.app599506" + "." + uri.getHost()));
            intent.putExtra("com.mivorio.dev604137.app599506.NAVIGATION_PAGE", uri.getPath());
            activity.startActivity(intent);
            return true;
        } catch (ClassNotFoundException | ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens url in a browser; throws ActivityNotFoundException when there is none.
     */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
