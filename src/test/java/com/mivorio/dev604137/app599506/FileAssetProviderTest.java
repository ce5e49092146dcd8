/*
 * Robolectric tests of the app's FileAssetProvider, called through the ContentResolver with paths
 * under the gallery asset folder. A bundled photo reports a jpeg type, a one-row cursor with name,
 * size, type and data columns, and a descriptor of the asset's length. A missing asset gets a
 * cursor with its name only, and opening it throws FileNotFoundException.
 */
package com.mivorio.dev604137.app599506;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {

    /**
     * The path after the provider's authority names the asset, here the folder that GalleryTest
     * also uses as PHOTOS.
     */
    private static final String BASE =
            "content://com.mivorio.dev604137.app599506.provider.FileAssetProvider/Gallery137960/gallery_599506_604137_137960/";

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void servesABundledPhotoWithItsNameSizeAndType() throws IOException {
        Uri photo = Uri.parse(BASE + "photo_01.jpg");
        assertEquals("image/jpeg", resolver.getType(photo));

        try (Cursor cursor = resolver.query(photo, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("photo_01.jpg", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            // 1229 bytes is the size of photo_01.jpg, the same length that GalleryTest finds in
            // the copied wallpaper.
            assertEquals(1229, cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
            // The DATA column holds only the file name, not a file-system path.
            assertEquals("photo_01.jpg", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
        }
        try (AssetFileDescriptor file = resolver.openAssetFileDescriptor(photo, "r")) {
            assertEquals(1229, file.getLength());
        }
    }

    @Test
    public void aMissingAssetHasNoSizeAndCannotBeOpened() {
        Uri missing = Uri.parse(BASE + "missing.jpg");
        try (Cursor cursor = resolver.query(missing, null, null, null, null)) {
            // -1 means the cursor has no size column at all, not a size column holding null.
            assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
            assertTrue(cursor.moveToFirst());
            assertEquals("missing.jpg", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
        }
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            // The expected message is the unable_to_open_file string formatted with the missing
            // URI.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unable_to_open_file, missing),
                    e.getMessage());
        }
    }
}
