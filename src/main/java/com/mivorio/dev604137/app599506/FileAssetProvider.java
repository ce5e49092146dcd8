/*
 * Serves the app's bundled assets to other apps through a read-only content provider, where the
 * URI path without its leading slash names the asset. Both openAssetFile and openTypedAssetFile
 * return an AssetManager descriptor for that asset, while query reports its name, optional size
 * and type. Every entry is described as a JPEG image, and insert, update and delete change
 * nothing. The AssetManager set in onCreate is used by each lookup afterwards.
 */
package com.mivorio.dev604137.app599506;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    /**
     * Set once in onCreate; the open and query methods resolve asset paths through it.
     */
    private AssetManager assetManager;

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports this MIME type, whatever asset it names, matching the value query puts
        // in its MIME column.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private static String getOpenErrorMessage(Uri uri) {
        // Builds the FileNotFoundException text from a string resource, with the URI as its format
        // argument.
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Drops the leading slash, so a URI path of /photos/a.jpg opens the asset photos/a.jpg.
        String path = uri.getPath().substring(1);
        if (path != null) {
            try {
                return assetManager.openFd(path);
            } catch (IOException e) {
                // Any IOException from openFd, such as a missing asset, reaches the caller as
                // FileNotFoundException, the only checked exception this method declares.
                throw new FileNotFoundException(getOpenErrorMessage(uri));
            }
        } else {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        // The MIME filter and options are not consulted; the asset is opened exactly as in
        // openAssetFile.
        String path = uri.getPath().substring(1);
        if (path != null) {
            try {
                return assetManager.openFd(path);
            } catch (IOException e) {
                throw new FileNotFoundException(getOpenErrorMessage(uri));
            }
        } else {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String path = uri.getPath().substring(1);
        // Stays 0 when the asset cannot be opened or is empty, and the column choice below treats
        // both cases the same way.
        long length = 0;
        if (path != null) {
            try {
                AssetFileDescriptor afd = assetManager.openFd(path);
                if (afd != null) {
                    length = afd.getLength();
                    try {
                        // The descriptor is opened only to read its length, so it is closed at
                        // once; a failed close does not change the reported size.
                        afd.close();
                    } catch (IOException e) {
                        // Ignored
                    }
                }
            } catch (IOException e) {
                // Ignored
            }
        }

        String[] names;
        // With no known length the SIZE column is left out, giving three columns instead of four,
        // so clients see no size rather than a size of 0.
        if (length == 0) {
            names = new String[] { OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.DATA };
        } else {
            names = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE,
                    MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };
        }

        MatrixCursor cursor = new MatrixCursor(names);
        if (length == 0) {
            // Each query returns exactly one row, with the last path segment as both display name
            // and DATA value; for /photos/a.jpg both are a.jpg.
            cursor.addRow(new Object[] { uri.getLastPathSegment(), "image/jpeg",
                    uri.getLastPathSegment() });
        } else {
            cursor.addRow(new Object[] { uri.getLastPathSegment(), length, "image/jpeg",
                    uri.getLastPathSegment() });
        }

        return cursor;
    }

}
