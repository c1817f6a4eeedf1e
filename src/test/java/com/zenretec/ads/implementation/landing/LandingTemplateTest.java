/*
 * Checks landing pages that the stub server returns per ad network and that are loaded into the
 * shared web view. A page is either a template filled with the ad's raw JSON, plain html, or a
 * url. One case follows the whole path from ad request to landing fetch, fetching once per
 * landing_version. Another calls PAAdSingletonWebview.loadLandingPageTemplate directly, and the
 * last opens the browser on content already loaded.
 */
package com.zenretec.ads.implementation.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.zenretec.ads.AdTestCase;
import com.zenretec.ads.PALayout;
import com.zenretec.ads.implementation.browser.PAAdBrowser;
import com.zenretec.ads.implementation.browser.PAAdSingletonWebview;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Landing pages fetched for an ad network and loaded into the shared web view.
 */
public class LandingTemplateTest extends AdTestCase {

    private static String page(String type, String data) {
        // Wraps type and data in the page object the stub server returns; data is inserted
        // unescaped, so it must not contain quotes.
        return "{\"page\":{\"type\":\"" + type + "\",\"data\":\"" + data + "\"}}";
    }

    private static String loadedData() {
        return shadowOf(PAAdBrowser.getSharedWebView()).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aTemplateIsFetchedOnceAVersionAndFilledWithTheAd() throws Exception {
        server.setLanding("net-a", page("template", "<script>var ad = ${pa.raw_response};</script>"));
        // Three ads with versions 1, 1 and 2; the first carries "</script>" in its JSON to check
        // escaping.
        server.addAd(imageAd("net-a", 30, ",\"landing_version\":1,\"note\":\"</script>\""));
        server.addAd(imageAd("net-a", 30, ",\"landing_version\":1"));
        server.addAd(imageAd("net-a", 30, ",\"landing_version\":2"));
        PALayout layout = newLayout();
        layout.requestAd(true);

        waitFor("the template", () -> shadowOf(PAAdBrowser.getSharedWebView()).getLastLoadDataWithBaseURL() != null);
        assertEquals(1, requests("/api/landing", null).size());
        assertEquals("net-a", requests("/api/landing", null).get(0).params.get("ad_network"));
        String data = loadedData();
        assertTrue(data, data.startsWith("<script>var ad = {") && data.contains("\"landing_version\":1"));
        // The ad's "</script>" was escaped, so the only match is the template's own closing tag at
        // the very end.
        assertEquals(data.length() - "</script>".length(), data.indexOf("</script>"));

        waitFor("the cache to fill", () -> requests("/api/ads.json", null).size() == 4);
        // The second ad keeps version 1, so no new landing request is made; the third, with
        // version 2, triggers a second fetch.
        layout.rollOver();
        waitForImpression(layout, 2);
        settle();
        assertEquals(1, requests("/api/landing", null).size());
        layout.rollOver();
        waitFor("the new version", () -> requests("/api/landing", null).size() == 2);
    }

    @Test
    public void eachPageTypeLoadsItsWay() {
        PAAdSingletonWebview webView = new PAAdSingletonWebview(activity);

        assertTrue(webView.loadLandingPageTemplate(new PALandingInfo("template", "var ad = ${pa.raw_response};", "type_banner", 1, "net-a", null),
                "{\"a\":\"</SCRIPT>\"}"));
        // The raw response replaces ${pa.raw_response}, and a closing script tag is escaped as
        // <\/SCRIPT> whatever its case.
        assertEquals("var ad = {\"a\":\"<\\/SCRIPT>\"};", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        // html data is loaded as given, and a url page is loaded by address.
        assertTrue(webView.loadLandingPageTemplate(new PALandingInfo("html", "<p>offer</p>", "type_banner", 1, "net-a", null), null));
        assertEquals("<p>offer</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        assertTrue(webView.loadLandingPageTemplate(new PALandingInfo("url", "http://127.0.0.1/offer", "type_banner", 1, "net-a", null), null));
        assertEquals("http://127.0.0.1/offer", shadowOf(webView).getLastLoadedUrl());

        // Failures return false: a template with no response, an unknown type, or no landing info
        // at all.
        assertFalse(webView.loadLandingPageTemplate(new PALandingInfo("template", "${pa.raw_response}", "type_banner", 1, "net-a", null), null));
        assertFalse(webView.loadLandingPageTemplate(new PALandingInfo("video", "x", "type_banner", 1, "net-a", null), null));
        assertFalse(webView.loadLandingPageTemplate(null, "{}"));
        // A template's tel, mailto and market links are blocked, not followed.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:5550100"));
    }

    @Test
    public void showAdBrowserOpensTheBrowserOnTheLandingContent() throws Exception {
        server.setLanding("net-a", page("html", "<p>offer</p>"));
        server.addAd(imageAd("net-a", 30, ",\"landing_version\":1"));
        PALayout layout = newLayout();
        layout.requestAd(true);
        waitFor("the landing page", () -> shadowOf(PAAdBrowser.getSharedWebView()).getLastLoadDataWithBaseURL() != null);

        layout.showAdBrowser();
        // showAdBrowser starts the browser with no URL extra, so the browser shows the landing
        // content already loaded.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNull(intent.getStringExtra(PAAdBrowser.KEY_URL));
        PAAdBrowser browser = Robolectric.buildActivity(PAAdBrowser.class, intent).setup().get();
        ViewGroup webViewArea = (ViewGroup) browser.findViewById(1);
        // The browser places the same shared web view into view 1 and makes it visible, without
        // reloading its data.
        assertSame(PAAdBrowser.getSharedWebView(), webViewArea.getChildAt(0));
        assertEquals(View.VISIBLE, PAAdBrowser.getSharedWebView().getVisibility());
        assertEquals("<p>offer</p>", loadedData());
        assertEquals("[success, leave true]", events.toString());
    }
}
