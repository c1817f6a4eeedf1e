/*
 * Drives taps on ads in a layout and the PAAdBrowser activity they start, against the stub ad
 * server that AdTestCase provides. Some tests reach the browser by tapping a served ad, so click
 * events and request ids come from a real ad cycle. Others build the browser straight from an
 * intent made by browserIntent. Most checks go through the web view shared by browser instances,
 * reading its WebViewClient, the last URL it loaded and its navigation counts. Server requests
 * arrive asynchronously, so assertions on them first poll with waitFor and, where a count must not
 * grow, call settle before checking again.
 */
package com.zenretec.ads.implementation.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zenretec.ads.AdTestCase;
import com.zenretec.ads.PALayout;
import com.zenretec.ads.statistics.PAAdStatisticsManager;
import com.zenretec.stubs.AdServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/**
 * Taps on an ad and the ad browser screen they open.
 */
public class PAAdBrowserTest extends AdTestCase {

    /**
     * Kept in a field so the layout made inside tapAd stays referenced for the rest of the test.
     */
    private PALayout layout;

    /** Shows an image ad and taps it; gives the intent the tap started. */
    private Intent tapAd(String more) throws Exception {
        // The more text is appended to the ad's JSON, which is how each test sets
        // close_button_block_timeout or need_secondary_clicks.
        server.addAd(imageAd("net-a", 10, more));
        layout = newLayout();
        layout.requestAd(true);
        waitForImpression(layout, 1);
        tap(layout);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private ActivityController<PAAdBrowser> browser(Intent intent) {
        // setup runs the activity through creation up to resume, so the browser's views and web
        // view client exist when it returns.
        return Robolectric.buildActivity(PAAdBrowser.class, intent).setup();
    }

    private static Intent browserIntent(String url, int closeButtonBlockTimeout, boolean needsSecondaryClicks) {
        return new Intent().putExtra(PAAdBrowser.KEY_URL, url)
                .putExtra(PAAdBrowser.KEY_CLOSE_BUTTON_BLOCK_TIMEOUT, closeButtonBlockTimeout)
                .putExtra(PAAdBrowser.KEY_NEEDS_SECONDARY_CLICKS, needsSecondaryClicks);
    }

    private static WebViewClient client() {
        // Becomes null once the browser lets go of the shared web view, which the done test relies
        // on.
        return shadowOf(PAAdBrowser.getSharedWebView()).getWebViewClient();
    }

    @Test
    public void tapOnAnImageAdSendsAClickAndOpensTheBrowserOnItsClickUrl() throws Exception {
        // The ad's close_button_block_timeout and need_secondary_clicks reappear as intent extras,
        // while the URL comes from the served click URL.
        Intent intent = tapAd(",\"close_button_block_timeout\":3,\"need_secondary_clicks\":true");

        assertEquals(PAAdBrowser.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1/landing", intent.getStringExtra(PAAdBrowser.KEY_URL));
        assertEquals(3, intent.getIntExtra(PAAdBrowser.KEY_CLOSE_BUTTON_BLOCK_TIMEOUT, 0));
        assertTrue(intent.getBooleanExtra(PAAdBrowser.KEY_NEEDS_SECONDARY_CLICKS, false));
        // Opening the ad browser records "leave true"; the html ad case shows that links handed to
        // other apps record "leave false".
        assertEquals("[success, leave true]", events.toString());
        waitFor("the click", () -> requests("/api/events", "click").size() == 1);
        Map<String, String> click = requests("/api/events", "click").get(0).params;
        assertEquals("0", click.get("secondary_click"));
        assertEquals("net-a", click.get("ad_network"));
        // The click carries the same request_id that the ad request sent, tying the click to that
        // ad.
        assertEquals(requests("/api/ads.json", null).get(0).params.get("request_id"), click.get("request_id"));
        // The ad cycle is halted.
        advance(30);
        settle();
        assertEquals(1, requests("/api/events", "imp").size());
    }

    @Test
    public void linksFromAnHtmlAdOpenTheBrowserOrTheirApps() throws Exception {
        server.addAd(htmlAd("net-a", 10, 1));
        layout = newLayout();
        layout.requestAd(true);
        waitFor("the html ad", () -> adView(layout) != null);
        // finishHtmlAd gives back the web view holding the html ad, whose client handles the ad's
        // links.
        WebView webView = finishHtmlAd(layout);
        WebViewClient adClient = shadowOf(webView).getWebViewClient();

        // Returning true means the ad's web view does not load the link itself; the URL goes to
        // the browser instead.
        assertTrue(adClient.shouldOverrideUrlLoading(webView, "http://127.0.0.1/go"));
        assertEquals("http://127.0.0.1/go", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra(PAAdBrowser.KEY_URL));
        // The mailto link is split into an ACTION_SEND intent: the address goes to EXTRA_EMAIL,
        // and the cc and subject query parameters go to EXTRA_CC and EXTRA_SUBJECT.
        adClient.shouldOverrideUrlLoading(webView, "mailto:ads@example.com?subject=Hi&cc=boss@example.com");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("ads@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("boss@example.com", mail.getStringArrayExtra(Intent.EXTRA_CC)[0]);
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Unlike http links, tel and market links are started with a plain startActivity, not for
        // a result.
        adClient.shouldOverrideUrlLoading(webView, "tel:5550100");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());
        adClient.shouldOverrideUrlLoading(webView, "market://details?id=com.example");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // One leave event per link: true for the browser link, false for the mail, dial and market
        // apps.
        assertEquals("[success, leave true, leave false, leave false, leave false]", events.toString());
    }

    @Test
    public void landingUrlsDestinationAndClickPixelAreReencoded() throws Exception {
        newLayout();
        // Only the dest value is re-encoded: ':', '/', '?', '=' and the space become percent
        // escapes, with the space as %20 rather than '+'. id=1 before it is left as it was.
        browser(browserIntent("http://127.0.0.1/c?id=1&dest=http://shop.example/a b?x=1", 7, false));
        assertEquals("http://127.0.0.1/c?id=1&dest=http%3A%2F%2Fshop.example%2Fa%20b%3Fx%3D1",
                shadowOf(PAAdBrowser.getSharedWebView()).getLastLoadedUrl());

        browser(browserIntent("http://127.0.0.1/c?id=1&clkpxl=http://px.example/p?id=5", 7, false));
        assertEquals("http://127.0.0.1/c?id=1&clkpxl=http%3A%2F%2Fpx.example%2Fp%3Fid%3D5",
                shadowOf(PAAdBrowser.getSharedWebView()).getLastLoadedUrl());

        // The clkpxl text runs up to the fourth parameter after it, here the last one.
        browser(browserIntent("http://127.0.0.1/c?id=1&clkpxl=http://px.example/p?a=1&b=2&c=3&d=4&end=5", 7, false));
        // The value's own '&' separators become %26, folding a=1&b=2&c=3&d=4 into the clkpxl value
        // while end=5 stays a separate parameter.
        assertEquals("http://127.0.0.1/c?id=1&clkpxl=http%3A%2F%2Fpx.example%2Fp%3Fa%3D1%26b%3D2%26c%3D3%26d%3D4&end=5",
                shadowOf(PAAdBrowser.getSharedWebView()).getLastLoadedUrl());
    }

    @Test
    public void doneIsEnabledAfterTheBlockTimeoutOrTheFirstPage() throws Exception {
        newLayout();
        // 2111 is the view id the done tests click; with a 3-second block it starts disabled.
        Activity browser = browser(browserIntent("http://127.0.0.1/landing", 3, false)).get();
        assertFalse(browser.findViewById(2111).isEnabled());
        // At 2.5 seconds the block has not run out; one more second passes the 3-second mark and
        // enables done.
        advance(2.5);
        assertFalse(browser.findViewById(2111).isEnabled());
        advance(1);
        assertTrue(browser.findViewById(2111).isEnabled());

        browser = browser(browserIntent("http://127.0.0.1/landing", 3, false)).get();
        WebView webView = PAAdBrowser.getSharedWebView();
        // A finished page enables done at once, before any time passes.
        client().onPageStarted(webView, "http://127.0.0.1/landing", null);
        client().onPageFinished(webView, "http://127.0.0.1/landing");
        assertTrue(browser.findViewById(2111).isEnabled());
    }

    @Test
    public void doneBeforeTheLandingPageFinishedLetsGoOfTheWebView() throws Exception {
        newLayout();
        Activity browser = browser(browserIntent("http://127.0.0.1/landing", 3, false)).get();
        // 3.5 seconds passes the block, so done is enabled though the landing page never finished
        // loading.
        advance(3.5);

        browser.findViewById(2111).performClick();
        assertTrue(browser.isFinishing());
        // A null client shows that the finishing browser detached itself from the shared web view.
        assertNull(client());
    }

    @Test
    public void backForwardAndReloadDriveTheWebView() throws Exception {
        newLayout();
        Activity browser = browser(browserIntent("http://127.0.0.1/landing", 3, false)).get();
        // Two history entries give the web view a page to go back to and one to go forward to.
        shadowOf(PAAdBrowser.getSharedWebView()).pushEntryToHistory("http://127.0.0.1/landing");
        shadowOf(PAAdBrowser.getSharedWebView()).pushEntryToHistory("http://127.0.0.1/next");

        // 2121, 2131 and 2141 are the toolbar views that map to goBack, goForward and reload, as
        // the counts below show.
        browser.findViewById(2121).performClick();
        browser.findViewById(2131).performClick();
        browser.findViewById(2141).performClick();
        assertEquals(1, shadowOf(PAAdBrowser.getSharedWebView()).getGoBackInvocations());
        assertEquals(1, shadowOf(PAAdBrowser.getSharedWebView()).getGoForwardInvocations());
        assertEquals(1, shadowOf(PAAdBrowser.getSharedWebView()).getReloadInvocations());
    }

    @Test
    public void secondaryClicksAreSentOncePerPageAfterTheFirstAndNotForTheToolbar() throws Exception {
        Activity browser = browser(tapAd(",\"need_secondary_clicks\":true")).get();
        WebView webView = PAAdBrowser.getSharedWebView();

        // This link comes before the landing page finished, so it sends no secondary click.
        client().shouldOverrideUrlLoading(webView, "http://127.0.0.1/before");
        client().onPageFinished(webView, "http://127.0.0.1/landing");
        // /one and /two fall within the same page, so together they give one secondary click;
        // /three after the next finish gives a second.
        client().shouldOverrideUrlLoading(webView, "http://127.0.0.1/one");
        client().shouldOverrideUrlLoading(webView, "http://127.0.0.1/two");
        client().onPageFinished(webView, "http://127.0.0.1/one");
        client().shouldOverrideUrlLoading(webView, "http://127.0.0.1/three");
        client().onPageFinished(webView, "http://127.0.0.1/three");
        // The /one link that follows the toolbar back click sends nothing, leaving 3 clicks: the
        // tap's plus two secondary ones.
        browser.findViewById(2121).performClick();
        client().shouldOverrideUrlLoading(webView, "http://127.0.0.1/one");

        waitFor("the secondary clicks", () -> requests("/api/events", "click").size() == 3);
        // settle before the recount makes sure no late click raises the total past 3.
        settle();
        assertEquals(3, requests("/api/events", "click").size());
        // Secondary clicks carry secondary_click "1", against "0" on the tap's click.
        assertEquals("1", requests("/api/events", "click").get(2).params.get("secondary_click"));
    }

    @Test
    public void withoutNeedSecondaryClicksNoneIsSent() throws Exception {
        browser(tapAd(""));
        WebView webView = PAAdBrowser.getSharedWebView();

        client().onPageFinished(webView, "http://127.0.0.1/landing");
        client().shouldOverrideUrlLoading(webView, "http://127.0.0.1/one");
        settle();
        // Without need_secondary_clicks only the tap's own click reaches the server.
        assertEquals(1, requests("/api/events", "click").size());
    }

    @Test
    public void aSpecialLinkOpensItsAppAndTheBrowserClosesWhenItReturns() throws Exception {
        newLayout();
        Activity browser = browser(browserIntent("http://127.0.0.1/landing", 3, false)).get();

        assertTrue(client().shouldOverrideUrlLoading(PAAdBrowser.getSharedWebView(), "tel:5550100"));
        // The browser starts the dial app for a result and stays open until that result comes
        // back.
        Intent dial = shadowOf(browser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertFalse(browser.isFinishing());
        shadowOf(browser).receiveResult(dial, Activity.RESULT_OK, null);
        assertTrue(browser.isFinishing());
    }

    @Test
    public void theBackKeyDoesNothing() throws Exception {
        newLayout();
        Activity browser = browser(browserIntent("http://127.0.0.1/landing", 3, false)).get();

        // The back key is ignored; only the done button closes the browser.
        browser.onBackPressed();
        assertFalse(browser.isFinishing());
    }

    @Test
    public void anOrientationChangeSetsTheWeights() throws Exception {
        newLayout();
        // The manifest declares the orientation changes that PAAdBrowser handles itself.
        PAAdBrowser browser = browser(browserIntent("http://127.0.0.1/landing", 3, false)).get();
        Configuration configuration = new Configuration(browser.getResources().getConfiguration());
        // View 1 holds the shared web view, and view 2 is its sibling in the same LinearLayout.
        LinearLayout view = (LinearLayout) browser.findViewById(1).getParent();

        configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
        browser.onConfigurationChanged(configuration);
        // Landscape gives view 1 80 of 100 weight units and view 2 the other 20.
        assertEquals(100F, view.getWeightSum(), 0);
        assertEquals(80F, ((LinearLayout.LayoutParams) view.findViewById(1).getLayoutParams()).weight, 0);
        assertEquals(20F, ((LinearLayout.LayoutParams) view.findViewById(2).getLayoutParams()).weight, 0);
        configuration.orientation = Configuration.ORIENTATION_PORTRAIT;
        browser.onConfigurationChanged(configuration);
        // Portrait gives view 1 640 of 725 units, about 88%, and view 2 the remaining 85.
        assertEquals(725F, view.getWeightSum(), 0);
        assertEquals(640F, ((LinearLayout.LayoutParams) view.findViewById(1).getLayoutParams()).weight, 0);
        assertEquals(85F, ((LinearLayout.LayoutParams) view.findViewById(2).getLayoutParams()).weight, 0);
    }

    @Test
    public void doneSendsTheAdCycleStatisticsAndTellsTheManager() throws Exception {
        // The statistics manager must exist before the tap, or no /api/stats request is expected.
        PAAdStatisticsManager.create();
        Activity browser = browser(tapAd("")).get();
        WebView webView = PAAdBrowser.getSharedWebView();
        client().onPageStarted(webView, "http://127.0.0.1/landing", null);
        client().onPageFinished(webView, "http://127.0.0.1/landing");

        browser.findViewById(2111).performClick();
        assertTrue(browser.isFinishing());
        // Done adds a dismiss event after the tap's events.
        assertEquals("[success, leave true, dismiss]", events.toString());
        waitFor("the statistics", () -> requests("/api/stats", null).size() == 1);
        AdServer.Request stats = requests("/api/stats", null).get(0);
        for (String key : new String[] { "banner_loaded", "page_loaded", "page_closed" }) {
            // Each timing is parsed as a number and only checked to be non-negative.
            assertTrue(key, Double.parseDouble(stats.params.get(key)) >= 0);
        }
        // The landing page finished before done, so page_loaded_fully is "1".
        assertEquals("1", stats.params.get("page_loaded_fully"));
        assertEquals(requests("/api/ads.json", null).get(0).params.get("request_id"), stats.params.get("request_id"));
    }
}
