package com.mivorio.dev604137.app599506;

import android.net.Uri;

public final class UriUtils {

    /**
     * Longer URLs are cut to this many characters in messages.
     */
    private static final int DISPLAY_LENGTH = 40;

    /**
     * True for a mivorio: link to another screen of the app.
     */
    public static boolean isAppLink(Uri uri) {
        return "mivorio".equals(uri.getScheme());
    }

    /**
     * True for the URIs that the WebView loads itself.
     */
    public static boolean isWebUri(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme)
                || "about".equals(scheme) || "data".equals(scheme);
    }

    /**
     * The URI as a message shows it, cut after DISPLAY_LENGTH characters.
     */
    public static String getDisplayUrl(Uri uri) {
        String url = uri.toString();
        return url.length() > DISPLAY_LENGTH ? url.substring(0, DISPLAY_LENGTH) + "\u2026" : url;
    }

    /**
     * A web URL as a message shows it, without its http or https scheme.
     */
    public static String formatUrl(String url) {
        return url.replaceFirst("^https?://", "");
    }

    /**
     * The tel: URI that a dialer takes for the number of a tel: link.
     */
    public static Uri toDialUri(Uri uri) {
        return Uri.fromParts("tel", uri.getSchemeSpecificPart(), null);
    }
}
