/*
 * Robolectric tests for the two web-page screens. Behaviour the screens share is checked in a loop
 * over SCREENS, and behaviour that differs is checked per screen. open builds a screen with an
 * optional page extra and idles the main looper, so the first load has happened before anything is
 * read. follow hands a URL to the WebViewClient that the screen installed: true means the screen
 * handled the link itself, and false means the WebView loads it. started pops the next intent the
 * screen launched, or null if there is none.
 */
package com.mivorio.dev604137.app599506;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /**
     * The tests put this key into intents themselves and read it back from app-link intents, so it
     * must match the key the screens read for their page path.
     */
    private static final String PAGE = "com.mivorio.dev604137.app599506.NAVIGATION_PAGE";
    private static final List<Class<? extends MivorioActivity>> SCREENS =
            List.of(Custompage604762.class, Custompage604763.class);

    private static MivorioActivity open(Class<? extends MivorioActivity> screen, String page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (page != null) {
            intent.putExtra(PAGE, page);
        }
        MivorioActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Without idling, work posted to the main looper during setup would not have run yet when
        // the test reads the WebView.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static WebView webView(MivorioActivity screen) {
        return screen.findViewById(R.id.webView1);
    }

    private static boolean follow(MivorioActivity screen, String url) {
        // Calls the client directly instead of loading the URL, so no page is fetched and the
        // boolean result can be asserted.
        return shadowOf(webView(screen)).getWebViewClient().shouldOverrideUrlLoading(webView(screen), url);
    }

    private static Intent started(MivorioActivity screen) {
        // Each call removes the intent from the shadow's queue, so consecutive links are checked
        // one by one, and null means nothing more was started.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void eachScreenLoadsItsOwnPageOrTheNavigationPage() {
        for (Class<? extends MivorioActivity> screen : SCREENS) {
            // Pages live under an asset folder named after the class's simple name: with no extra
            // the screen loads index.html there, and with /page2.html it loads page2.html.
            String assets = "file:///android_asset/" + screen.getSimpleName();
            assertEquals(assets + "/index.html", shadowOf(webView(open(screen, null))).getLastLoadedUrl());
            assertEquals(assets + "/page2.html", shadowOf(webView(open(screen, "/page2.html"))).getLastLoadedUrl());
        }
    }

    @Test
    public void anAppLinkOpensTheNamedScreenAtItsPage() {
        MivorioActivity first = open(Custompage604762.class, null);
        // An app link names a screen as its host and a page as its path, so this link starts
        // Custompage604763 with /page2.html as the PAGE extra.
        assertTrue(follow(first, "mivorio://Custompage604763/page2.html"));
        Intent intent = started(first);
        assertEquals(Custompage604763.class.getName(), intent.getComponent().getClassName());
        assertEquals("/page2.html", intent.getStringExtra(PAGE));

        MivorioActivity second = open(Custompage604763.class, null);
        assertTrue(follow(second, "mivorio://Custompage604762/index.html"));
        assertEquals(Custompage604762.class.getName(), started(second).getComponent().getClassName());

        // An unknown screen name is still consumed, but it starts nothing and shows
        // failed_to_open_url formatted with the whole URL.
        assertTrue(follow(second, "mivorio://Nowhere/index.html"));
        assertNull(started(second));
        assertEquals(second.getString(R.string.failed_to_open_url, "mivorio://Nowhere/index.html"),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appSchemesAndDownloadsGoToTheirApps() {
        for (Class<? extends MivorioActivity> screen : SCREENS) {
            MivorioActivity page = open(screen, null);
            assertTrue(follow(page, "tel:+15555550100"));
            Intent dial = started(page);
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("+15555550100", dial.getData().getSchemeSpecificPart());

            // Each of these schemes goes unchanged into an ACTION_VIEW intent whose data equals
            // the parsed URL.
            for (String url : List.of("mailto:roses@example.com", "geo:0,0?q=roses",
                    "market://details?id=com.mivorio.dev604137.app599506", "vnd.youtube:roses")) {
                assertTrue(follow(page, url));
                Intent view = started(page);
                assertEquals(Intent.ACTION_VIEW, view.getAction());
                assertEquals(Uri.parse(url), view.getData());
            }

            // The arguments are URL, user agent, content disposition, MIME type and length, and
            // the screen opens the file with ACTION_VIEW typed by the MIME type.
            shadowOf(webView(page)).getDownloadListener().onDownloadStart(
                    "https://www.example.com/roses.pdf", "agent", "attachment", "application/pdf", 10);
            Intent download = started(page);
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals("application/pdf", download.getType());
        }
    }

    @Test
    public void withNoAppForALinkAToastSaysSo() {
        // With checkActivities on, startActivity throws when no activity resolves the intent, so
        // each link below reaches the screen's failure toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (Class<? extends MivorioActivity> screen : SCREENS) {
            MivorioActivity page = open(screen, null);
            assertTrue(follow(page, "geo:0,0?q=roses"));
            assertEquals(page.getString(R.string.no_app_found_to_open_map_location), ShadowToast.getTextOfLatestToast());
            assertTrue(follow(page, "tel:+15555550100"));
            assertEquals(page.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
            assertTrue(follow(page, "market://details?id=x"));
            assertEquals(page.getString(R.string.no_app_found_to_open_market_link), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void webLinksStayInTheWebView() {
        for (Class<? extends MivorioActivity> screen : SCREENS) {
            MivorioActivity page = open(screen, null);
            // Both web and asset URLs return false so the WebView loads them itself.
            assertFalse(follow(page, "https://www.example.com/"));
            assertFalse(follow(page, "file:///android_asset/" + screen.getSimpleName() + "/page2.html"));
            assertNull(started(page));
        }
    }

    @Test
    public void thePage604762SendsOtherSchemesToABrowser() {
        MivorioActivity page = open(Custompage604762.class, null);
        assertTrue(follow(page, "ftp://example.com/roses"));
        Intent browser = started(page);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://example.com/roses"), browser.getData());

        // sms: names no website, so it can't be opened there
        assertTrue(follow(page, "sms:+15555550100"));
        assertNull(started(page));
        assertEquals(page.getString(R.string.failed_to_open_url, "sms:+15555550100"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePage604763TextsAndRetriesTheLastLinkInsteadOfABlankPage() {
        MivorioActivity page = open(Custompage604763.class, null);
        // Unlike the other screen, sms: becomes ACTION_SENDTO here, and ftp: and file: URLs are
        // left for the WebView.
        assertTrue(follow(page, "sms:+15555550100"));
        assertEquals(Intent.ACTION_SENDTO, started(page).getAction());
        assertFalse(follow(page, "ftp://example.com/roses"));
        assertFalse(follow(page, "file:///android_asset/webkit/"));

        // The screen keeps the last link it was asked about, and a later about:blank is consumed
        // and replays that link instead. started discards the first dial intent, so the second
        // dial seen is the replay.
        follow(page, "tel:+15555550100");
        started(page);
        assertTrue(follow(page, "about:blank"));
        assertEquals(Intent.ACTION_DIAL, started(page).getAction());

        // When the remembered link is a web URL, the replay loads it in the WebView instead of
        // starting anything.
        follow(page, "https://www.example.com/");
        assertTrue(follow(page, "about:blank"));
        assertEquals("https://www.example.com/", shadowOf(webView(page)).getLastLoadedUrl());
    }

    @Test
    public void refreshReloadsAndShowsProgressWhileAPageLoads() {
        for (Class<? extends MivorioActivity> screen : SCREENS) {
            MivorioActivity page = open(screen, null);
            WebView webView = webView(page);
            // refreshItem is read through the concrete class, so the cast depends on which screen
            // is under test.
            MenuItem refresh = screen == Custompage604762.class
                    ? ((Custompage604762) page).refreshItem : ((Custompage604763) page).refreshItem;
            WebViewClient client = shadowOf(webView).getWebViewClient();

            // The item's action view stays expanded from onPageStarted until onPageFinished, which
            // the test takes as the progress indicator.
            client.onPageStarted(webView, "file:///android_asset/index.html", null);
            assertTrue(refresh.isActionViewExpanded());
            client.onPageFinished(webView, "file:///android_asset/index.html");
            assertFalse(refresh.isActionViewExpanded());

            // Selecting refresh is reported as handled and reloads exactly once.
            assertTrue(page.onOptionsItemSelected(refresh));
            assertEquals(1, shadowOf(webView).getReloadInvocations());
        }
    }

    @Test
    public void backWalksTheWebViewHistoryFirst() {
        for (Class<? extends MivorioActivity> screen : SCREENS) {
            MivorioActivity page = open(screen, null);
            WebView webView = webView(page);
            KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            // With empty history back must not call goBack, and the return value is not asserted
            // here.
            page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertEquals(0, shadowOf(webView).getGoBackInvocations());

            // Two history entries let the WebView go back, so back calls goBack once and consumes
            // the key.
            shadowOf(webView).pushEntryToHistory("file:///android_asset/" + screen.getSimpleName() + "/index.html");
            shadowOf(webView).pushEntryToHistory("file:///android_asset/" + screen.getSimpleName() + "/page2.html");
            assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
            assertEquals(1, shadowOf(webView).getGoBackInvocations());
        }
    }

    @Test
    public void theGeolocationPromptIsRefusedWhileGeolocationIsOff() {
        for (Class<? extends MivorioActivity> screen : SCREENS) {
            WebView webView = webView(open(screen, null));
            // Starts as true, so the test fails unless the callback is invoked with allow false.
            final boolean[] answer = {true};
            shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://www.example.com/",
                    (origin, allow, retain) -> answer[0] = allow);
            assertFalse(answer[0]);
        }
    }
}
