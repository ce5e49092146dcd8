/*
 * Hosts a WebView screen that loads one of three pages: a bundled asset page named in the
 * launching intent, the state saved before the activity was recreated, or a configured start URL.
 * It also keeps the WebView, the cookie sync and the ads in step with the activity lifecycle.
 * UrlLoadingClient decides for each navigation passed to shouldOverrideUrlLoading whether the
 * WebView loads it or whether an intent hands it to another app, and it records the last URL in
 * lastUrl so that an about:blank navigation can be replayed. ChromeClient answers page geolocation
 * requests and parks the WebView callback in geoCallback and geoOrigin while a runtime permission
 * request is pending; onRequestPermissionsResult then completes it. The page callbacks and the
 * options menu share the loading flag and refreshItem, so the refresh action shows progress even
 * when the menu is built after a load has started.
 */
package com.mivorio.dev604137.app599506;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public class Custompage604763 extends MivorioActivity {
    private int pendingState = -1;
    /**
     * When true, handleUrl routes sms and smsto links and every other non-web URL through the
     * external-browser branch instead of the SMS branch; it starts false.
     */
    private boolean externalLinks = false;
    /**
     * Set true by onPageStarted and false by onPageFinished; onCreateOptionsMenu reads it so that
     * a menu created mid-load still expands the refresh item.
     */
    private boolean loading = false;
    /**
     * Gates both the WebView geolocation setting in onCreate and ChromeClient's prompt handling;
     * while it is false, every page location request is denied.
     */
    private boolean geolocationEnabled = false;
    WebView webView;
    MenuItem refreshItem;
    /**
     * -1 means the id has not been read yet, so onCreate fetches it from ConfigHelper only once
     * per instance.
     */
    int analyticsId = -1;

    /**
     * Shows the refresh progress by expanding the refresh item's action view; the null check
     * covers page loads that start before onCreateOptionsMenu has created the item, and that
     * method calls this again when loading is still set.
     */
    protected final void startRefreshing() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
        }
    }

    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Custompage604763_activity_title);
    }

    protected String getActivityTypeForAnalytics()
    {
        return "Custom Page";
    }

    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity()
    {
        return false;
    }

    /**
     * A single static ThemeChecker is shared by every instance of this activity.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

    protected boolean isParentReachable()
    {
        // The parent is reachable only when the shared ThemeChecker reports a match for the
        // "material" theme.
        return themeChecker.matchesTheme(this, "material");
    }

    protected boolean isToolbarEnabled()
    {
        return true;
    }

    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * One switch drives five zoom and viewport settings in onCreate, so built-in zoom, zoom
     * support, overview mode and wide viewport are on or off together.
     */
    private boolean zoomEnabled = true;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (this.analyticsId == -1) {
            this.analyticsId = ConfigHelper.getConfigId(this);
        }

        setToolbarTitle(R.string.Custompage604763_activity_title);

        // CookieSyncManager.getInstance in onPause, onResume and onPageFinished throws unless an
        // instance was created first, so this step has to run before any of them.
        CookieSyncManager.createInstance(this);
        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());

        // The WebView setting alone is not enough; ChromeClient still has to grant each origin's
        // prompt.
        if (geolocationEnabled) { webView.getSettings().setGeolocationEnabled(true); }

        // In order to handle custom URI schemes properly, we'll use our own WebViewClient
        webView.setWebViewClient(new UrlLoadingClient());

        webView.getSettings().setJavaScriptEnabled(true);
        // Lets scripts call window.open without a user gesture.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        // Web SQL databases are stored under the app's own data directory, in its databases
        // folder.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");

        webView.getSettings().setDomStorageEnabled(true);

        // Mixed-content mode and third-party cookie control exist only from API 21, so older
        // devices keep the WebView defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) { webView.getSettings().setPluginState(WebSettings.PluginState.ON); }

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom stays available, but the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);


        // Hand downloads to an external viewer, falling back to the browser.
        webView.setDownloadListener(new DownloadListener() {
            public final void onDownloadStart(String url, String userAgent,
                                              String contentDisposition, String mimetype,
                                              long contentLength) {
                // Downloads are offered to any app that can view the URL with the server's MIME
                // type; if no activity matches, IntentLauncher opens the plain URL instead.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e) {
                    IntentLauncher.openUrl(webView.getContext(), url);
                }
            }
        });

        // Load a navigation page passed in the intent, if any
        String webNavPage = "";
        Intent intent = getIntent();
        if (intent != null)
        {
            webNavPage = intent.getStringExtra("com.mivorio.dev604137.app599506.NAVIGATION_PAGE");
        }

        if ((webNavPage != null) && (!webNavPage.equals(""))) {
            String resourcePagePath = "file:///android_asset/" + "Custompage604763" + webNavPage;
            webView.loadUrl(resourcePagePath);
        }
        else if (savedInstanceState != null) {
            // Restores the history that onSaveInstanceState wrote with webView.saveState, so a
            // rotation keeps the current page instead of reloading the start URL.
            webView.restoreState(savedInstanceState);
        }
        else {
            webView.loadUrl(getString(R.string.Custompage604763_webview_content));
        }
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Kept in a field so the page callbacks can expand or collapse it later.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) { startRefreshing(); }
        return super.onCreateOptionsMenu(menu);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Loads the ad again into the same content layout and placement used in onCreate.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first and only leaves the activity when there is
        // no page to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView.canGoBack())) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // Only reloads; the spinner follows from onPageStarted and onPageFinished, which the
            // reload triggers.
            case R.id.refresh: {
                if (webView != null) {
                    webView.reload();
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it through reflection; a
     * lookup or call failure is swallowed, so the call becomes a no-op on that device.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try { WebView.class.getMethod(methodName).invoke(webView); }
            catch (NoSuchMethodException e) { }
            catch (IllegalAccessException e) { }
            catch (InvocationTargetException e) { }
        }
    }

    protected void onPause() {
        super.onPause();
        // The WebView is paused before cookie syncing stops, and onResume reverses both steps in
        // the opposite order.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    /**
     * Both location permissions are requested together under request code 0x01, which
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = new String[] {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Non-null only while a location permission request or rationale dialog is pending for a page;
     * onRequestPermissionsResult clears both fields after answering.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only code 0x01 with a pending page callback is handled here; all other results go to the
        // superclass.
        if ((requestCode == 0x01) && (geoCallback != null) && (geoOrigin != null)) {
            // If request is cancelled, the result arrays are empty.
            boolean isGranted = true;
            // Any single denial denies the page. For example, grantResults {GRANTED, DENIED} gives
            // false, and an empty array (a cancelled request) also gives false.
            if (grantResults.length > 0) {
                for (int granted : grantResults) {
                    if (granted != PackageManager.PERMISSION_GRANTED) {
                        isGranted = false;
                        break;
                    }
                }
            }
            else { isGranted = false; }

            // The third argument false tells the WebView not to remember the decision, so the
            // origin is asked again next time.
            geoCallback.invoke(geoOrigin, isGranted, false);
            geoCallback = null;
            geoOrigin = null;
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    /**
     * The WebView's history and state are written to the bundle beside the views' own state, and
     * onCreate restores them.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }


    private final class ChromeClient extends WebChromeClient {
        public final void onExceededDatabaseQuota(String url,
                                                  String databaseIdentifier, long currentQuota,
                                                  long estimatedSize, long totalUsedQuota,
                                                  WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size. For example, an estimate of 5 MB gets a 10 MB
            // quota.
            quotaUpdater.updateQuota(estimatedSize * 2L);
        }

        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                if (ContextCompat.checkSelfPermission(Custompage604763.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Custompage604763.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Both permissions are already held, so the origin is allowed at once without
                    // a dialog.
                    callback.invoke(origin, true, false);
                }
                else {
                    // Keep the callback until the permission request returns.
                    geoCallback = callback;
                    geoOrigin = origin;

                    // The system asks for a rationale when either permission was denied before;
                    // the dialog then explains the request before asking again.
                    if ((ActivityCompat.shouldShowRequestPermissionRationale(Custompage604763.this,
                            Manifest.permission.ACCESS_FINE_LOCATION))
                            || (ActivityCompat.shouldShowRequestPermissionRationale(Custompage604763.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION))) {
                        String locationRationale = getString(R.string.location_permission_request);

                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The answer arrives later in onRequestPermissionsResult,
                                        // which reads the parked callback and origin.
                                        ActivityCompat.requestPermissions(Custompage604763.this, locationPermissions,
                                                0x01);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Declining the rationale denies the page without asking
                                        // the system.
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog, for example with back, counts as a
                                // denial.
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };

                        new AlertDialog.Builder(Custompage604763.this)
                                .setMessage(locationRationale)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .setOnCancelListener(cancelListener)
                                .create()
                                .show();
                    }
                    else {
                        // No rationale needed, so request the permissions directly.
                        ActivityCompat.requestPermissions(Custompage604763.this, locationPermissions, 0x01);
                    }
                }
            }
            else {
                // Geolocation is switched off for this screen, so every origin is refused.
                callback.invoke(origin, false, false);
            }
        }

    }

    private final class UrlLoadingClient extends WebViewClient {
        /**
         * The URL most recently handled, handed off or allowed to load; the about:blank branch of
         * handleUrl replays it. It starts empty.
         */
        String lastUrl;

        private UrlLoadingClient() {
            this.lastUrl = "";
        }

        public final void onLoadResource(WebView view, String url)
        {
        }

        /**
         * Clears the loading flag, collapses the refresh spinner and flushes cookies to persistent
         * storage once the page is done.
         */
        public final void onPageFinished(WebView view, String url) {
            loading = false;
            if (refreshItem != null) { MenuItemCompat.collapseActionView(refreshItem); }

            CookieSyncManager.getInstance().sync();
        }

        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            loading = true;
            startRefreshing();
        }

        public final void onReceivedError(WebView webView, int errorCode, String description,
                                          String failingUrl) {
        }

        public final WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Returns true only when startActivity succeeds; any exception shows errorMessage as a
         * toast, and passing 0 suppresses the toast.
         */
        private boolean launchAction(String action, Uri uri, int errorMessage) {
            lastUrl = uri.toString();
            boolean success = false;

            try {
                Intent intent = new Intent(action,  uri);
                startActivity(intent);
                success = true;
            }
            catch (Exception e) {
                success = false;
                if (errorMessage != 0) {
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            }

            return success;
        }

        /**
         * Same pattern as launchAction, but the intent comes from IntentLauncher.createIntent, and
         * a failure always shows the no-app toast.
         */
        private boolean openExternalUri(Uri uri, String scheme) {
            lastUrl = uri.toString();
            boolean success = false;

            try {
                Intent intent = IntentLauncher.createIntent(uri, scheme);
                startActivity(intent);
                success = true;
            }
            catch (Exception e) {
                success = false;
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }

            return success;
        }

        /**
         * Returning true stops the WebView from loading the URI; false lets it load. The checks
         * run in a fixed order (app links, the dedicated schemes, external links, the asset root,
         * about:blank), so an earlier branch wins when several could match.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            final String scheme = uri.getScheme();
            final String url = uri.toString();

            // First, see if we consume it as an internal URL
            if (UriUtils.isAppLink(uri)) {
                // Even if we can't open it, we prevent our WebView from handling it.
                if (!IntentLauncher.tryOpenUri(Custompage604763.this, uri)) {
                    String truncatedUrl = UriUtils.getDisplayUrl(uri);
                    String errorMessage = getString(R.string.failed_to_open_url, truncatedUrl);
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
                lastUrl = url;
                return true;
            }
            // Then, see if we can launch an app with it
            else if ("tel".equals(scheme)) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call; true is returned even if no dialer exists.
                Uri formattedUri = IntentBuilder.decorateUri(UriUtils.toDialUri(uri), 5432);

                launchAction(Intent.ACTION_DIAL, formattedUri, R.string.dialer_not_available);
                return true;
            }
            else if (!externalLinks &&
                    ("sms".equals(scheme)
                            || "smsto".equals(scheme)))
            {
                // Reached only while externalLinks is false; when it is true, sms and smsto links
                // skip this branch and go to the external-browser branch below.
                uri = IntentBuilder.decorateUri(uri, 5432);
                openExternalUri(uri, scheme);
                return true;
            }
            else if ("mailto".equals(scheme)) {
                uri = IntentBuilder.decorateUri(uri, 5418);
                // Like the other scheme branches, this one consumes the link whether or not an app
                // could open it, and the failure is reported only by launchAction's toast.
                launchAction(Intent.ACTION_VIEW, uri, R.string.no_email_clients_configured);
                return true;
            }
            else if ("geo".equals(scheme)) {
                uri = IntentBuilder.decorateUri(uri, 5418);
                launchAction(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if ("market".equals(scheme)) {
                uri = IntentBuilder.decorateUri(uri, 5432);
                launchAction(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if ("vnd.youtube".equals(scheme)) {
                uri = IntentBuilder.decorateUri(uri, 5383);
                launchAction(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_url);
                return true;
            }
            // Then, when external links are enabled, hand other URLs to an external browser
            else if (externalLinks) {
                // These locals are declared outside the try so the catch block can tell how far
                // the conversion got.
                Uri webUri = null;
                String webUrl = null;
                String couldNotFetchErrorMessageString = null;

                try {
                    // Web URIs still load inside the WebView; only non-web URIs are converted and
                    // sent out.
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    }

                    webUri = IntentBuilder.toWebsiteUri(uri);
                    webUrl = webUri.toString();

                    // Try to launch before returning
                    try {
                        // A missing browser shows a toast, but the link is still treated as
                        // handled.
                        IntentLauncher.openUrl(view.getContext(), webUrl);
                    }
                    catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = webUrl;
                    return true;
                }
                catch (Exception e) {
                    // Chooses the error text by how far the work got: with a converted webUri, the
                    // message names that URL and the method returns at once; otherwise the message
                    // names the original URI.
                    if (UriUtils.isWebUri(uri)) {
                        String gUrl = UriUtils.formatUrl(UriUtils.getDisplayUrl(uri));
                        couldNotFetchErrorMessageString = getString(R.string.failed_to_open_url, gUrl);
                    }
                    else {
                        // We tried to launch the converted link instead, and failed.
                        if (webUri != null) {
                            String wUrl = UriUtils.getDisplayUrl(webUri);
                            String errorString = getString(R.string.failed_to_open_url, wUrl);
                            Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();

                            lastUrl = webUrl;
                            return true;
                        }

                        String eUrl = UriUtils.getDisplayUrl(uri);
                        couldNotFetchErrorMessageString = getString(R.string.failed_to_open_url, eUrl);
                    }
                }

                // If we failed to launch the uri, show a failed error message
                Toast.makeText(getApplicationContext(), couldNotFetchErrorMessageString, Toast.LENGTH_SHORT).show();

                lastUrl = url;
                return true;
            }
            else if ("file:///android_asset/webkit/".equals(url)) {
                // The bundled webkit asset root is always allowed to load in the WebView.
                return false;   // Allow the page to load normally
            }
            else if ("about:blank".equalsIgnoreCase(url)) {
                // Try to launch the correct final link, if we think it'll help
                Uri lastUri = Uri.parse(lastUrl);
                boolean shouldForceCustomHandling = false;
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    if ("mivorio".equals(lastScheme)
                            || "tel".equals(lastScheme)
                            || "mailto".equals(lastScheme)
                            || "geo".equals(lastScheme)
                            || "market".equals(lastScheme)
                            || "vnd.youtube".equals(lastScheme)
                            || "sms".equals(lastScheme)
                            || "smsto".equals(lastScheme))
                    { shouldForceCustomHandling = true; }
                }

                if (shouldForceCustomHandling) { handleUrl(view, lastUri); }
                else { view.loadUrl(lastUrl); }

                return true;
            }

            // Then, we land here and return false if we didn't handle it above.
            lastUrl = url;
            return false;
        }

        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // API 24 and later pass a request object; its URL goes through the same handleUrl
            // logic as the string overload.
            return handleUrl(view, request.getUrl());
        }

        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = false;

            // A null or empty URL is recorded and reported as handled, so the WebView does not try
            // to load it.
            if ((url != null) && (!url.equals(""))) {
                Uri uri = Uri.parse(url);
                handled = handleUrl(view, uri);
            }
            else {
                lastUrl = url;
                handled = true;
            }

            return handled;
        }
    }
}
