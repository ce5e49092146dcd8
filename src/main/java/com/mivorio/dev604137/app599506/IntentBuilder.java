package com.mivorio.dev604137.app599506;

import android.net.Uri;

public final class IntentBuilder {

    /**
     * The key is opaque to this class; the URI is handed on as it is.
     */
    public static Uri decorateUri(Uri uri, int key) {
        return uri;
    }

    /**
     * The website of a URI of another scheme: its host and path over http. Throws
     * IllegalArgumentException when the URI names no host.
     */
    public static Uri toWebsiteUri(Uri uri) {
        if (uri.getAuthority() == null) {
            throw new IllegalArgumentException("No website in " + uri);
        }
        return uri.buildUpon().scheme("http").build();
    }
}
