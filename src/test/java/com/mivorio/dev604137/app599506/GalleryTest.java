/*
 * Robolectric tests of the Gallery137960 screen. Each test starts from a fully set up activity
 * whose main looper has been idled, so the grid is already laid out. They cover the thumbnail grid
 * and its asynchronous decoding, opening Gallery137960_Content on a tap, the long-press menu, and
 * the set-as-wallpaper flow with its storage permission, rationale dialog and direct-set fallback.
 * They also cover sharing through the provider's URI and dropping the adapter on detach.
 */
package com.mivorio.dev604137.app599506;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * The asset folder of the photos, also used to build the provider URI that the share test
     * expects.
     */
    private static final String PHOTOS = "Gallery137960/gallery_599506_604137_137960/";

    private Gallery137960 gallery;
    private RecyclerView recycler;
    /**
     * The folder under the public Pictures directory where set-as-wallpaper copies the photo.
     */
    private final File wallpapers = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Rosas Con Frases De Amor");

    @Before
    public void setUp() {
        gallery = Robolectric.setupActivity(Gallery137960.class);
        // Idling runs the posted layout passes, so the recycler has its item views before any test
        // looks at them.
        shadowOf(Looper.getMainLooper()).idle();
        recycler = gallery.findViewById(R.id.recycler);
    }

    /**
     * Builds the context menu of the item at position, as a long press would, so tests can read
     * its entries and pass them to onContextItemSelected.
     */
    private ContextMenuBuilder longPress(int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
        recycler.findViewHolderForAdapterPosition(position).itemView.createContextMenu(menu);
        return menu;
    }

    @Test
    public void gridShowsOneSquareThumbnailPerIndexEntryDecodedFromItsAsset() throws InterruptedException {
        int entries = gallery.getResources().getStringArray(R.array.Gallery137960_photo_index_files).length;
        // One child per index entry means every thumbnail is laid out at once.
        assertEquals(entries, recycler.getChildCount());
        // 320 px wide: a third of it leaves a remainder, so 4 columns of 80 px.
        assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        // The horizontal gap between the first two tiles is 4 px.
        assertEquals(4, recycler.getChildAt(1).getLeft() - recycler.getChildAt(0).getRight());

        for (int i = 0; i < entries; i++) {
            ImageView thumbnail = recycler.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.thumbnail);
            assertEquals(80, thumbnail.getLayoutParams().width);
            assertEquals(80, thumbnail.getLayoutParams().height);
            // The thumbnail arrives asynchronously, so the loop sleeps 20 ms and idles the main
            // looper up to 250 times, about 5 s, until a drawable is set.
            for (int wait = 0; wait < 250 && thumbnail.getDrawable() == null; wait++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The decoded thumbnail asset is 96 px wide, wider than the 80 px cell that shows it.
            assertEquals(96, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
            // A null tag shows that the load completed and cleared the path the view was waiting
            // for.
            assertNull(thumbnail.getTag());
        }
    }

    @Test
    public void tappingAThumbnailOpensThePhotoAtItsIndex() {
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery137960_Content.class.getName(), intent.getComponent().getClassName());
        // index_position carries the adapter position, so the detail screen picks entry 1 of the
        // photo files.
        assertEquals(1, intent.getIntExtra("index_position", -1));

        // Runs the detail screen's onCreate with the recorded intent; it decodes synchronously, so
        // the drawable is there at once.
        Gallery137960_Content content = Robolectric.buildActivity(Gallery137960_Content.class, intent).setup().get();
        Bitmap photo = ((BitmapDrawable) ((ImageView) content.findViewById(R.id.photo)).getDrawable()).getBitmap();
        // photo_02.jpg is the only 200 x 150 photo.
        assertEquals(200, photo.getWidth());
        assertEquals(150, photo.getHeight());
    }

    @Test
    public void longPressOffersWallpaperAndShareForThatPhoto() {
        ContextMenuBuilder menu = longPress(2);
        assertEquals(gallery.getString(R.string.photo_context_menu_title), menu.getHeaderTitle().toString());
        assertEquals(2, menu.size());
        // Both entries have item id 2, so the two actions are told apart by group id, 1 for
        // wallpaper and 3 for share.
        assertEquals(1, menu.getItem(0).getGroupId());
        assertEquals(gallery.getString(R.string.photo_context_menu_wallpaper), menu.getItem(0).getTitle().toString());
        assertEquals(3, menu.getItem(1).getGroupId());
        assertEquals(gallery.getString(R.string.photo_context_menu_share), menu.getItem(1).getTitle().toString());
        assertEquals(2, menu.getItem(0).getItemId());
        assertEquals(2, menu.getItem(1).getItemId());
    }

    @Test
    public void setAsWallpaperCopiesThePhotoAndOffersItToAnApp() {
        // With the permission already granted, the copy goes ahead without a request.
        shadowOf(gallery.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);

        assertTrue(gallery.onContextItemSelected(longPress(0).getItem(0)));
        // 1229 bytes equals photo_01.jpg's asset length, so the file is an exact copy.
        assertEquals(1229, new File(wallpapers, "wallpaper.jpg").length());
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        assertNotNull(attach.getData());

        // A second set, while wallpaper.jpg exists, writes wallpaper1.jpg instead of overwriting
        // the first file.
        gallery.onContextItemSelected(longPress(0).getItem(0));
        assertTrue(new File(wallpapers, "wallpaper1.jpg").exists());
    }

    @Test
    public void withoutStoragePermissionItIsRequestedAndADenialSetsNothing() {
        gallery.onContextItemSelected(longPress(0).getItem(0));
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        // Request code 2 is the code that the result callback below is called with.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Robolectric records the permission request as a started activity. It is consumed here so
        // that the null check after the denial sees only what the denial started.
        shadowOf(gallery).getNextStartedActivity(); // the permission request itself

        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertFalse(new File(wallpapers, "wallpaper.jpg").exists());

        shadowOf(gallery.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, a granted result resumes the pending set for photo 0.
        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(new File(wallpapers, "wallpaper.jpg").exists());
    }

    @Test
    public void theRationaleDialogAsksForThePermissionOnOk() {
        // When a rationale is due, a dialog comes first and no permission request has been made
        // yet.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        gallery.onContextItemSelected(longPress(0).getItem(0));
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's handler run and make the request.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoAppForThePhotoTheWallpaperIsSetDirectlyAndItsSuccessToastShowsOnce() {
        shadowOf(gallery.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // checkActivities(true) makes started intents resolve against the package manager, where
        // nothing handles them, so the screen falls back to setting the wallpaper itself.
        shadowOf(gallery.getApplication()).checkActivities(true);

        gallery.onContextItemSelected(longPress(0).getItem(0));
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertNotNull(shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // The success toast waits for the WALLPAPER_CHANGED broadcast, and idling delivers it.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

        // A second broadcast adds no toast, so the success is announced only once.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void shareOffersTheProvidersUriOfThePhoto() {
        // Item 1 of the menu for position 1 is Share for photo_02.jpg.
        assertTrue(gallery.onContextItemSelected(longPress(1).getItem(1)));
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is the provider's authority followed by the asset path, PHOTOS plus the file
        // name.
        assertEquals(Uri.parse("content://com.mivorio.dev604137.app599506.provider.FileAssetProvider/"
                + PHOTOS + "photo_02.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theGridDropsItsAdapterWhenDetached() {
        assertNotNull(recycler.getAdapter());
        ((ViewGroup) recycler.getParent()).removeView(recycler);
        // Removing the grid from its parent clears its adapter.
        assertNull(recycler.getAdapter());
    }
}
