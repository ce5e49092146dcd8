/*
 * Shows a grid of thumbnail images stored in the app's assets and lets the user open one, share
 * it, or set it as the wallpaper. onCreate sizes the thumbnails from the display and builds a
 * RecyclerView whose PhotoAdapter loads each asset path through a cache. Each ThumbnailHolder
 * forwards taps to onItemClick and builds a context menu keyed by group id. onContextItemSelected
 * turns the wallpaper entry into a storage-permission check, parking the position in
 * pendingPosition so onRequestPermissionsResult can resume with setAsWallpaper. setAsWallpaper
 * either streams the asset into WallpaperManager or copies it to a public Pictures folder,
 * registers it with MediaStore and offers an attach-data chooser. The wallpaperPending flag it
 * sets is cleared by a receiver of wallpaper-change broadcasts, which shows a success toast.
 */
package com.mivorio.dev604137.app599506;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery137960
        extends MivorioActivity
        implements ItemClickListener {

    /**
     * Static so that the static nested ThumbnailHolder can read it when deciding which context
     * menu entries to add.
     */
    private static boolean shareEnabled = true;
    /**
     * Computed once when the class loads. It gates the wallpaper menu entry, the wallpaper branch
     * of onContextItemSelected and every path in setAsWallpaper.
     */
    private static boolean wallpaperEnabled = !LinkUtils.isRestricted();
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * The value -1 means the colour is not loaded yet; onCreate fills it from ConfigHelper only in
     * that case.
     */
    int themeColor = -1;
    private int selectedIndex = -1;
    /**
     * Holds the adapter position across the asynchronous permission request, so
     * onRequestPermissionsResult knows which photo to use.
     */
    private int pendingPosition;
    /**
     * Set to true just before a direct setStream call. The receiver shows its toast only while
     * this is true and then clears it, so wallpaper changes the user makes elsewhere are not
     * announced.
     */
    private boolean wallpaperPending = false;
    /**
     * The same instance is registered in onCreate and unregistered in onDestroy, which is why it
     * is kept in a final field.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * Value 1 selects a grid with spacing between items; 0 or any other value selects a plain
     * vertical list.
     */
    private int layoutType = 1;
    /**
     * Remembers the code of the last permission request so the rationale dialog's OK button can
     * reuse it.
     */
    int requestCode;

    /**
     * Copies the asset at the given position into a public Pictures subfolder and returns a file
     * Uri for the copy. It returns null when the path is empty or when the copy fails. In
     * wallpaper mode the base name is replaced but the source extension is kept, so an asset
     * ending in rose.png is saved as wallpaper.png, or as wallpaper1.png if that name is taken.
     */
    private Uri savePhotoFile(int position, boolean forWallpaper) {
        String assetSrcPath = getPhotoPath(position);
        File destFile = null;

        if (assetSrcPath != "") {
            Uri srcUri = Uri.parse(assetSrcPath);

            if (srcUri != null) {
                String fileName = srcUri.getLastPathSegment();
                // The extension keeps its leading dot and starts at the last dot, so "a.b.jpg"
                // yields ".jpg".
                String extension = fileName.substring(fileName.lastIndexOf("."));

                if (forWallpaper) {
                    // use a predefined name for wallpaper files
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        // filename was never set, default to "wallpaper.jpg"
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    // if fileName was never set, default to image.jpg.
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }

                File dirPath;

                // FROYO is where getExternalStoragePublicDirectory was added; both branches
                // resolve to the same folder under Pictures.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dirPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Rosas Con Frases De Amor");
                } else {
                    dirPath =
                            new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Rosas Con Frases De Amor");
                }

                // mkdirs also creates any missing parent folders. If the folder still cannot be
                // made, opening the output file fails with an IOException, and the catch below
                // turns that into a null result.
                if (!dirPath.exists())
                    dirPath.mkdirs();

                String destPath = dirPath.getAbsolutePath();

                if (destPath != null) {
                    destPath = uniqueFileName(destPath, fileName, extension);
                }

                Uri destUri = null;

                if (destPath != null) {
                    destUri = Uri.parse(destPath);

                    if (destUri != null) {
                        destFile = new File(destUri.getPath());
                    }
                }

                if (destFile != null) {
                    try {
                        copyAsset(
                                getResources().getAssets().openFd(assetSrcPath),
                                destFile);

                        // Tell the media scanner about the new file so that it is
                        // immediately available to the user.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri));

                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed copy may leave a partly written file. Deleting it and returning
                        // null stops callers from using a broken image.
                        destFile.delete();
                        destUri = null;
                    }
                }

                return destUri;
            }
        }

        return null;
    }

    private static String uniqueFileName(String dirPath, String fileName, String suffix) {
        String destPath = fileName + suffix;
        File destFile = new File(dirPath, destPath);
        int addSuffix = 0;

        while (destFile.exists()) {
            addSuffix++;
            destPath = fileName + addSuffix + suffix;
            destFile = new File(dirPath, destPath);
        }

        return "file://" + dirPath + File.separator + destPath;
    }

    /**
     * Streams the asset's bytes into destFile in 8 KB chunks and closes both streams in finally.
     * An IOException is logged and rethrown so savePhotoFile can delete the partial file.
     */
    private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File destFile)
            throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());

            int bufferSize = 8192;
            out = new BufferedOutputStream(new FileOutputStream(destFile));

            // Transfer bytes from in to out
            byte[] buf = new byte[bufferSize];
            int len;

            // read returns -1 at end of stream. Writing exactly len bytes keeps a short final
            // chunk from carrying leftover bytes from the previous read.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }

                // Closing the buffered output flushes its last bytes to the file, so a failure
                // here is rethrown just like a failed write.
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Maps an adapter position to an asset path inside the gallery folder, using the photo_files
     * array, and returns an empty string for an empty entry. A position outside the array throws
     * ArrayIndexOutOfBoundsException. Thumbnails come from the photo_index_files array, so
     * positions only match when the two arrays list photos in the same order.
     */
    private String getPhotoPath(int position) {
        String[] values = getResources().getStringArray(R.array.Gallery137960_photo_files);

        if (values[position] != "") {
            return "Gallery137960" + "/gallery_599506_604137_137960/" + values[position];
        }

        return "";
    }

    /**
     * Chooses between two routes. On API levels below GINGERBREAD, when WallpaperUtils reports no
     * block, the asset is streamed straight into WallpaperManager. Otherwise the photo is saved to
     * shared storage, given a MediaStore content Uri, and offered through an ACTION_ATTACH_DATA
     * chooser. If no activity handles that chooser, it falls back to WallpaperUtils.openChooser
     * and, failing that, to a direct stream.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
                    !WallpaperUtils.isWallpaperBlocked()) {
                String assetPath = getPhotoPath(position);

                if (assetPath != "") {
                    try {
                        // The flag is raised before setStream so that the wallpaper-changed
                        // broadcast it triggers produces the success toast. It is lowered again
                        // when opening or setting the stream fails.
                        wallpaperPending = true;

                        InputStream stream = getResources().getAssets().open(assetPath);
                        WallpaperManager.getInstance(this).setStream(stream);
                        stream.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (wallpaperEnabled) {
                String src = getPhotoPath(position);

                if (src != "") {
                    // Copying the asset gives it a real file path that MediaStore can index. Other
                    // apps can then reach the image through a content Uri.
                    Uri wallpaperFileUri = savePhotoFile(position, wallpaperEnabled);

                    if (wallpaperFileUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }

                    File wallpaperFile = new File(wallpaperFileUri.getPath());
                    String wallpaperFilePath = wallpaperFile.getAbsolutePath();

                    // Looks for an existing MediaStore row whose DATA column equals the saved
                    // path, so its id can be reused instead of inserting a second row.
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{wallpaperFilePath}, null);
                    Uri uri = null;

                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.MediaColumns._ID));
                        // For example, a row with id 42 gives EXTERNAL_CONTENT_URI followed by
                        // "/42".
                        uri = Uri.withAppendedPath(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String
                                        .valueOf(id));
                    } else if (wallpaperFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, wallpaperFilePath);
                        uri = getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }

                    if (cursor != null)
                        cursor.close();

                    // Becomes true only when no activity can take the chooser intent and
                    // WallpaperUtils.canUseChooser returns false.
                    boolean setStreamDirectly = false;

                    if (uri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Gives the receiving app permission to read and write the content Uri it
                        // is handed.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent,
                                getString(R.string.set_as_chooser_title));
                        // The chooser is started with NEW_TASK, so the chosen app runs in its own
                        // task rather than on top of this gallery's task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();

                        try {
                            // launch the default activity chooser
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            setStreamDirectly = true;
                        }

                        if (setStreamDirectly && WallpaperUtils.canUseChooser()) {
                            // jump directly to default wallpaper chooser
                            WallpaperUtils.openChooser(this);
                            setStreamDirectly = false;
                        }
                    }

                    // Last resort: the same direct asset stream that the old-API branch uses, with
                    // the same pending flag and failure toast.
                    if (setStreamDirectly) {
                        String assetPath = src;

                        try {
                            if (assetPath != "") {
                                wallpaperPending = true;

                                InputStream stream = getResources().getAssets().open(assetPath);
                                WallpaperManager.getInstance(this).setStream(stream);
                                stream.close();
                                getActivityTitleForAnalytics();
                            }
                        } catch (NullPointerException np) {
                            // ignore a null stream
                        } catch (IOException e) {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the detail activity, whose class is resolved by name at runtime, passing the tapped
     * position as "index_position". CLEAR_TOP finishes any activities above an existing instance
     * of it, so repeated taps do not stack copies. If the class cannot be found, the tap does
     * nothing.
     */
    @Override
    public final void onItemClick(int position) {
        try {
            Class<?> clazz = Class.forName("com.mivorio.dev604137.app599506" + ".Gallery137960_Content");
            Intent intent = new Intent(this, clazz);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery137960_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * The parent class names come from a resource array, so navigation targets can change without
     * editing code.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * The parent screen counts as reachable only when the current theme matches "material".
     */
    @Override
    protected boolean isParentReachable() {
        return themeChecker.matchesTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * ThumbnailHolder.onCreateContextMenu encodes the adapter position as the item id and the
     * action as the group id: 1 for wallpaper, 3 for share. Any other group is passed to the
     * superclass. A valid position in group 1, 2 or 3 is reported as handled even when the
     * matching flag is off.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();

        // getAdapterPosition gives NO_POSITION for an unbound holder, so such items fall through
        // to the superclass.
        if (id != RecyclerView.NO_POSITION) {
            result = true;

            switch (item.getGroupId()) {
                case 1:
                    {
                        if (wallpaperEnabled) {
                            result = true;

                            // Code 2 is the request code that onRequestPermissionsResult waits
                            // for. The position is stored in a field because the grant arrives
                            // later, in a separate callback.
                            requestCode = 2;
                            pendingPosition = id;
                            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                            // When permission is missing, a rationale dialog comes first if the
                            // user has declined before; otherwise the request is made at once.
                            // When permission is already granted, the wallpaper is set
                            // immediately.
                            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    String message = getString(R.string.file_save_permission_request);

                                    // OK and Cancel share this listener, but only the positive
                                    // button sends the request, so Cancel just closes the dialog.
                                    DialogInterface.OnClickListener okListener =
                                            new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    ActivityCompat.requestPermissions(Gallery137960.this,
                                                            new String[]{
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                        }, requestCode);
                                                    break;
                                            }
                                        }
                                    };

                                    // show the permission rationale
                                    new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, okListener).create().show();
                                } else {
                                    ActivityCompat.requestPermissions(Gallery137960.this,
                                            new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                            }, 2);
                                }
                            } else {
                                setAsWallpaper(pendingPosition);
                            }
                        }
                    }
                    break;
                // Group 2 is never added by this activity's context menu. It is consumed here with
                // a true result and no action.
                case 2:
                    break;
                case 3:
                    {
                        if (shareEnabled) {
                            Intent intent = null;

                            if (shareEnabled) {
                                result = true;
                                // Shares the image as a content Uri made of the provider authority
                                // plus the asset path, wrapped in a chooser. When the path is
                                // empty the intent is dropped and nothing is started.
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("image/jpeg");
                                String photoUri = getPhotoPath(id);

                                if (photoUri != "") {
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
                                            "content://com.mivorio.dev604137.app599506.provider.FileAssetProvider/" + photoUri));
                                    intent = Intent.createChooser(intent, getString(R.string.share_using));
                                } else {
                                    intent = null;
                                }
                            }

                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered before anything else, so a wallpaper change that finishes
        // while this activity exists is caught. It stays registered until onDestroy.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);

        if (themeColor == -1) {
            themeColor = ConfigHelper.getThemeColor(this);
        }

        setToolbarTitle(R.string.Gallery137960_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // For a 1080x1920 display: min(360, 640) gives 360, and 1080/360 gives exactly 3
            // columns, so the size stays 360. For 1920x1080: the size is 360, 1920/360 is 5.33,
            // which rounds up to 6 columns, and the size shrinks to 1920/6 = 320.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;

            // Integer division truncates, so the count is raised by one when the width is not an
            // exact multiple. The cell size is then recomputed so the columns fill the width.
            if (columnCount < ((double) display.getWidth() / thumbnailSize)) {
                columnCount += 1;
            }

            thumbnailSize = display.getWidth() / columnCount;

            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                    // use a linear layout manager
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    // use a grid layout manager
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // specify an adapter
            adapter = new PhotoAdapter(this, thumbnailSize, this);

            if (layoutType == 1) {
                // add spacing between grid items
                final float spacing = 4.0f;
                // Spacing is added only for the grid layout, since only that case uses the
                // decoration.
                recyclerView.addItemDecoration(new SpacingDecoration(this, spacing));
            }

            recyclerView.setAdapter(adapter);
        }

        LinearLayout adLayoutBottom = findViewById(R.id.contentAdLayout);
        // The same ad placement is requested again from onDelayedAdLoad.
        AdLoader.loadAd(this, adLayoutBottom, AdConfig.AdPlacements.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayoutBottom = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayoutBottom, AdConfig.AdPlacements.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate. Without it the system would keep a reference to
        // the receiver, and with it this activity, after destruction.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only code 2 is handled here. The wallpaper for pendingPosition is set when the first result
     * is granted; a denial or an empty result does nothing. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Provides one item per entry of the photo_index_files array. Each binding starts a cache
     * lookup, and on a cache miss ViewerSettings runs an ImageTask for the thumbnail.
     */
    public static final class PhotoAdapter
            extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private ViewerSettings viewerSettings = null;
        int photoArrayRes = R.array.Gallery137960_photo_index_files;
        Resources resources;
        String[] photoFiles;
        /**
         * Pixel edge of each square thumbnail, computed by the activity from the display width.
         */
        private int thumbSize;
        private ItemClickListener clickListener;

        public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener listener) {
            inflater = LayoutInflater.from(context);
            viewerSettings = ViewerSettings.get(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayRes);
            thumbSize = thumbnailSize;
            clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        // Replace the contents of a view (invoked by the layout manager).
        // This is where you need to update the list items based on the data
        // set.
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbHolder = ((ThumbnailHolder) holder);

            if (thumbHolder != null) {
                if (thumbHolder.thumbnail != null) {
                    // Uses the same folder prefix as getPhotoPath, but takes the file name from
                    // the index array instead of photo_files.
                    String assetSrcPath =
                            "Gallery137960" + "/gallery_599506_604137_137960/" +
                            photoFiles[position];
                    ImageTask imageTask = new ImageTask(thumbHolder.thumbnail, assetSrcPath);

                    // set the URI in order to validate loading
                    thumbHolder.thumbnail.setTag(assetSrcPath);

                    // attempt to get a cached image, which will subsequently call imageTask
                    // on a background thread if no cache exists
                    BitmapDrawable cached = viewerSettings.getCachedDrawable(assetSrcPath, imageTask);

                    if (cached != null) {
                        thumbHolder.thumbnail.setImageDrawable(cached);
                        // Only a cache hit clears the tag here. On a miss the tag keeps the asset
                        // path while the task is pending.
                        thumbHolder.thumbnail.setTag(null); // set to NULL to indicate loading successful
                    }
                }
            }
        }

        // Create new views (invoked by the layout manager)
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            // Every holder receives the same size and listener, so all cells are equal squares
            // that report to the activity.
            return new ThumbnailHolder(view, thumbSize, clickListener);
        }

        /**
         * Makes the thumbnail a size-by-size square and wires click handling. It also wires a
         * context menu, but only when at least one of wallpaper or share is enabled.
         */
        public static final class ThumbnailHolder
                extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private ItemClickListener listener;

            public ThumbnailHolder(View view, int size, ItemClickListener clickListener) {
                super(view);

                listener = clickListener;
                view.setOnClickListener(this);

                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = view.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    LinearLayout.LayoutParams layoutParams =
                            new LinearLayout.LayoutParams(size, size);
                    thumbnail.setLayoutParams(layoutParams);
                }
            }

            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time rather than stored at bind time, so it
                    // reflects any moves since the item was bound.
                    int position = getAdapterPosition();
                    listener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
                // Each entry carries the position as its item id, and its group id (1 or 3) picks
                // the branch in onContextItemSelected.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Non-static so it can read and clear the activity's wallpaperPending flag. It shows the
     * success toast only for changes that follow a direct setStream call.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {

        private WallpaperSetReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

}
