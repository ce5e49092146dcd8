/*
 * Activity that shows web content in a WebView under a toolbar, with an ad slot below. onCreate
 * configures the WebView with ChromeClient and WebClient. ChromeClient answers geolocation prompts
 * and storage quota requests. WebClient routes non-web schemes to other apps through intents,
 * tracks lastUrl and drives the refresh item's action view. The page is chosen, in order, from an
 * asset path in the intent extra, the saved state or a default string resource. A geolocation
 * prompt that needs a runtime permission parks its callback in geoCallback and geoOrigin until
 * onRequestPermissionsResult answers request code 1. Lifecycle methods forward pause and resume to
 * the WebView and to cookie syncing.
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
import android.view.MenuInflater;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public class Custompage604762 extends MivorioActivity {

    /**
     * Requested together under request code 1, and geolocation is allowed only when every one of
     * them is granted.
     */
    private static String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage604762_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }
    
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Up navigation to the parent is offered only when the activity runs in the "material"
        // theme.
        return themeChecker.matchesTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * -1 marks the config id as not yet loaded. onCreate fills it from ConfigHelper only in that
     * case.
     */
    int configId = -1;

    private final class ChromeClient extends WebChromeClient {
        private ChromeClient() {

        }

        /**
         * Three outcomes: deny when geolocation is switched off, allow when both location
         * permissions are already granted, and otherwise ask the user. The last invoke argument is
         * false in every case, so WebView does not retain the decision.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {

            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);

            } else if (ContextCompat.checkSelfPermission(Custompage604762.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(Custompage604762.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                callback.invoke(origin, true, false);

            } else {
                // Save the pending callback information
                geoCallback = callback;
                geoOrigin = origin;

                // Determine whether a reason should be shown
                if (!ActivityCompat.shouldShowRequestPermissionRationale(Custompage604762.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(Custompage604762.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                    // No reason to be shown, just request the permission(s)
                    ActivityCompat.requestPermissions(Custompage604762.this, LOCATION_PERMISSIONS, 1);
                } else {
                    // Show a reason in a dialog
                    String message = getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Positive starts the system permission request, and negative denies
                            // at once. Any other button value leaves the callback pending.
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Request the permissions.
                                    ActivityCompat.requestPermissions(Custompage604762.this, LOCATION_PERMISSIONS, 1);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    // Disallow geolocation.
                                    geoCallback.invoke(geoOrigin, false, false);
                                    break;
                            }
                        }
                    };

                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // Disallow geolocation on cancel..same as pressing Deny
                            geoCallback.invoke(geoOrigin, false, false);
                        }
                    };

                    // Build and display the dialog
                    AlertDialog.Builder showDialogBuilder = new AlertDialog.Builder(Custompage604762.this)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, listener)
                            .setNegativeButton(android.R.string.cancel, listener)
                            .setOnCancelListener(cancelListener);

                    showDialogBuilder.create().show();
                }
            }

        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
                                            long estimatedDatabaseSize, long totalQuotaUsed, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimate, for example 10 MB when the page estimates 5 MB.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2); // double the estimated database size
        }
    }

    private final class WebClient extends WebViewClient {

        /**
         * lastUrl is recorded before the attempt. Returns true only if startActivity did not
         * throw, and any exception, including one from intent creation, ends in a toast and false.
         */
        private boolean openIntentUri(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentLauncher.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * The request-based overload, used from Android N, and the older string overload both end
         * in shouldOverrideUrl.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return this.shouldOverrideUrl(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
            // An empty or null URL is swallowed: returning true stops the load, and lastUrl is set
            // to that value.
            if (urlStr == null || urlStr.equals("")) {
                lastUrl = urlStr;
                return true;
            }
            Uri uri = Uri.parse(urlStr);
            return shouldOverrideUrl(view, uri);
        }

        /**
         * Returning true means the WebView does not load the URI, and false lets it load. Branches
         * are checked in order: app links, then tel, sms/smsto (only when links are not handled
         * internally), mailto, geo, market, vnd.youtube, and finally the generic branch.
         */
        private boolean shouldOverrideUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String urlStr = uri.toString();
            // App links are handed to IntentLauncher. A failure only shows a toast, and the load
            // is still consumed.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentLauncher.tryOpenUri(Custompage604762.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {

                // The tel URI is converted to a dial URI and sent with ACTION_DIAL, which opens
                // the dialer rather than placing a call.
                startIntentWithToast(Intent.ACTION_DIAL, IntentBuilder.decorateUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!handleLinksInternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {

                // still try using user's phone's default action
                uri = IntentBuilder.decorateUri(uri, 5432);
                openIntentUri(uri, scheme);
                return true;
            } else if ("mailto".equals(scheme)) {

                startIntentWithToast(Intent.ACTION_VIEW, IntentBuilder.decorateUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                startIntentWithToast(Intent.ACTION_VIEW, IntentBuilder.decorateUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {

                startIntentWithToast(Intent.ACTION_VIEW, IntentBuilder.decorateUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {

                startIntentWithToast(Intent.ACTION_VIEW, IntentBuilder.decorateUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else {
                // In internal mode, web URIs load inside the WebView. Any other URI is converted
                // to a website URI and opened outside the WebView.
                if (handleLinksInternally) {
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = urlStr;
                        return false;
                    }

                    Uri websiteUri = null;
                    String websiteUrl = null;
                    try {
                        // website URL
                        websiteUri = IntentBuilder.toWebsiteUri(uri);
                        websiteUrl = websiteUri.toString();

                        try {
                            IntentLauncher.openUrl(view.getContext(), websiteUrl);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastUrl = websiteUrl;
                        return true;
                    } catch (Exception e) {
                        if (UriUtils.isWebUri(uri)) {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatUrl(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                        } else if (websiteUri != null) {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(websiteUri)), Toast.LENGTH_SHORT).show();
                            lastUrl = websiteUrl;
                            return true;
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                        }
                        lastUrl = urlStr;
                        return true;
                    }
                } else {
                    // Without internal handling, the asset webkit folder URL is let through
                    // without updating lastUrl.
                    if ("file:///android_asset/webkit/".equals(urlStr)) {
                        return false; // ignore
                    } else if ("about:blank".equalsIgnoreCase(urlStr)) {
                        // Retry the last URL instead of showing a blank page
                        uri = Uri.parse(lastUrl);
                        if (uri != null) {
                            String appScheme = uri.getScheme();
                            boolean appSchemeFound = "mivorio".equals(appScheme);
                            if (!appSchemeFound) {
                                appSchemeFound = "tel".equals(appScheme)
                                        || "mailto".equals(appScheme)
                                        || "geo".equals(appScheme)
                                        || "market".equals(appScheme)
                                        || "vnd.youtube".equals(appScheme)
                                        || "sms".equals(appScheme)
                                        || "smsto".equals(appScheme);
                            }
                            if (appSchemeFound) {
                                shouldOverrideUrl(view, uri);
                                return true;
                            } else {
                                // reload lastUrl
                                view.loadUrl(lastUrl);
                                return true;
                            }
                        } // uri != null
                        view.loadUrl(lastUrl);
                        return true;
                    } // about:blank
                    lastUrl = urlStr;
                    return false;
                }
            }
        }

        /**
         * The last URL this client routed or allowed. The about:blank branch retries it.
         */
        String lastUrl = "";

        /**
         * Passing 0 for errorMessageRes suppresses the toast. Returns false when the activity
         * could not be started.
         */
        private boolean startIntentWithToast(String action, Uri uri, int errorMessageRes) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (errorMessageRes != 0)
                    Toast.makeText(getApplicationContext(), errorMessageRes, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Kept so onCreateOptionsMenu can restart the animation if the menu is built after
            // loading began.
            pageLoading = true;
            startRefreshAnimation();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;
            // refreshItem is null until the options menu has been inflated.
            if (refreshItem != null)
                MenuItemCompat.collapseActionView(refreshItem);
            // Syncs cookies after every finished page. This relies on the CookieSyncManager
            // instance created in onCreate.
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * Calls a public no-argument WebView method by name through reflection. A missing method or a
     * failure inside the call is silently ignored.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException ex) {
            } catch (IllegalAccessException ex) {
            } catch (InvocationTargetException ex) {
            }
        }
    }

    WebView webView;
    MenuItem refreshItem;
    private int pendingIndex = -1;
    private boolean handleLinksInternally = true;
    private boolean pageLoading = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The config id is looked up only while still unset.
        if (configId == -1)
            configId = ConfigHelper.getConfigId(this);

        setToolbarTitle(R.string.Custompage604762_activity_title);

        // Must run before any CookieSyncManager.getInstance call in onPageFinished, onPause or
        // onResume, because getInstance throws if no instance exists.
        CookieSyncManager.createInstance(this);

        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new WebClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed content compatibility and third-party cookies are only available from Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            //noinspection deprecation
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // zoomEnabled drives five settings together. On-screen zoom buttons stay hidden either
        // way, so zooming is by gesture only.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are first offered to an app that views the URL with its MIME type. If none
        // exists, the URL is opened through IntentLauncher.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    IntentLauncher.openUrl(webView.getContext(), url);
                }
            }
        });

        String navigationPageKey = "com.mivorio.dev604137.app599506.NAVIGATION_PAGE";

        String webViewContent = "";

        Intent intent = getIntent();
        if (intent != null) {
            webViewContent = intent.getStringExtra(navigationPageKey);
        }


        if (webViewContent != null && !webViewContent.equals("")) {
            webViewContent = "file:///android_asset/Custompage604762" + webViewContent;
            webView.loadUrl(webViewContent);
            
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Custompage604762_webview_content));
        }

        // Load the advertising
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.AdPlacements.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // Captured for the loading animation. If a load started before the menu existed, the
        // animation is started now.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
            startRefreshAnimation();
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Expanding the refresh item's action view marks a load in progress, and onPageFinished
     * collapses it again.
     */
    protected final void startRefreshAnimation() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Load the advertising
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.AdPlacements.CONTENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back steps through the WebView history first, and only then falls through to the
        // activity's default back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.refresh) {
            if (webView != null)
                webView.reload();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the WebView goes with stopping cookie sync, and onResume reverses both.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // For code 1, an empty result array, which a cancelled request can produce, counts as
        // denied. Otherwise every entry must be granted. The pending callback is cleared
        // afterwards so a later result cannot answer it twice.
        switch (requestCode) {
            case 1: {
                if (geoCallback != null && geoOrigin != null) {
                    boolean permissionGranted = false;

                    if (grantResults.length > 0) {
                        permissionGranted = true;

                        for (int grantResult : grantResults) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                permissionGranted = false;
                                break;
                            }
                        }
                    }

                    geoCallback.invoke(geoOrigin, permissionGranted, false);
                    geoCallback = null;
                    geoOrigin = null;
                } else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with restoreState in onCreate, which is used when no asset path is passed in the
        // intent.
        webView.saveState(outState);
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

        // The layout must provide webView1 and contentAdLayout, both of which onCreate looks up.
        setContentView(R.layout.webview_main);
    }
}
