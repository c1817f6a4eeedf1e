/*
 * Drives PALayout from start to finish against the AdServer. Each test queues init or ad JSON and
 * response codes, calls requestAd or the pause, halt, stop or roll-over methods, and then checks
 * the query params the server logged and the listener events in events. Only advance moves the
 * main looper's clock; waitFor and settle let the real request threads finish. Because of this
 * split, each timed check advances to just short of a deadline, asserts that nothing new happened,
 * and only then crosses the deadline.
 */
package com.zenretec.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zenretec.ads.implementation.banner.PACustomAdView;
import com.zenretec.ads.utilities.PAUtil;
import com.zenretec.stubs.AdServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.Map;

/**
 * The banner's ad cycle, run through PALayout against the ad server stand-in.
 */
public class PALayoutTest extends AdTestCase {

    /**
     * The init answer's location block; its fields are expected on the ad request when the device
     * has no fix.
     */
    private static final String LOCATION = "{\"city\":\"Lyon\",\"country\":\"FR\",\"latitude\":45.75,\"longitude\":4.85,"
            + "\"region\":\"ARA\",\"postal\":\"69001\"}";

    /** Shows the first of two image ads, from net-a then net-b, each for the given seconds. */
    private PALayout showFirstOfTwoAds(int timeout) throws Exception {
        server.addAd(imageAd("net-a", timeout, ""));
        // The tests expect ads in the order they were added, so net-a is shown first and net-b
        // second.
        server.addAd(imageAd("net-b", timeout, ""));
        PALayout layout = newLayout();
        layout.requestAd(true);
        waitForImpression(layout, 1);
        return layout;
    }

    @Test
    public void htmlAdIsShownOnceItsPageFinishesThenRollsOverAfterTimeoutTimesChunks() throws Exception {
        // A cache size of 2 keeps two ads beyond the one on show, which makes three ad requests
        // below.
        server.setInit("{\"ad_cache_size\":2}");
        server.addAd(htmlAd("net-a", 2, 3));
        server.addAd(htmlAd("net-b", 2, 3));
        final PALayout layout = newLayout();
        layout.requestAd(true);

        // An HTML ad's view exists before its page has loaded, but it is not yet in the layout.
        waitFor("the html ad", () -> adView(layout) != null);
        assertEquals(0, layout.getChildCount());
        // Finishing the page is what adds the view and fires success.
        WebView webView = finishHtmlAd(layout);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertSame(adView(layout), layout.getChildAt(0));
        assertEquals("[success]", events.toString());

        waitForImpression(layout, 1);
        AdServer.Request impression = requests("/api/events", "imp").get(0);
        assertEquals("net-a", impression.params.get("ad_network"));
        // The impression carries the request_id of the ad request that fetched the ad.
        assertEquals(requests("/api/ads.json", null).get(0).params.get("request_id"), impression.params.get("request_id"));
        // The cache holds the ad on show and ad_cache_size more.
        waitFor("the cache to fill", () -> requests("/api/ads.json", null).size() == 3);

        // The display time is timeout x time_chunks = 6 s; then the next banner comes from the cache.
        settle();
        // At 5 s of the 6 s display nothing has changed yet.
        advance(5);
        assertEquals("[success]", events.toString());
        // 1.5 s more passes the 6 s mark; the next HTML ad again waits for its page before it
        // shows.
        advance(1.5);
        finishHtmlAd(layout);
        assertEquals("[success, success]", events.toString());
        waitForImpression(layout, 2);
        assertEquals("net-b", requests("/api/events", "imp").get(1).params.get("ad_network"));
        // Taking an ad from the cache sends one request to refill it, for four in all.
        waitFor("the cache to refill", () -> requests("/api/ads.json", null).size() == 4);
    }

    @Test
    public void imageAdIsFetchedAndShownThenRollsOverAfterItsTimeout() throws Exception {
        PALayout layout = showFirstOfTwoAds(10);
        // The first ad's image is fetched once.
        assertEquals(1, requests("/banner.png", null).size());
        ImageView image = (ImageView) ((PACustomAdView) layout.getChildAt(0)).getChildAt(0);
        // A bitmap shows the image bytes were decoded and set on the ImageView.
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        assertEquals("[success]", events.toString());

        settle();
        // At 9 s of the 10 s timeout there is still one impression; 1.5 s more crosses the
        // timeout.
        advance(9);
        assertEquals(1, requests("/api/events", "imp").size());
        advance(1.5);
        waitForImpression(layout, 2);
        assertEquals("net-b", requests("/api/events", "imp").get(1).params.get("ad_network"));
        // The second ad fetches its image again, even though the url is the same.
        assertEquals(2, requests("/banner.png", null).size());
    }

    @Test
    public void adRequestCarriesTheAppDeviceAndListenerParams() throws Exception {
        PALayout layout = newLayout();
        // The maps from the targeting and testing listeners end up as request params, checked
        // below as age and test.
        layout.setPATargetingListener(() -> Collections.<String, Object>singletonMap(PATargetingParamsListener.kPAAdTargetPropertyAge, "30"));
        layout.setPATestingListener(() -> Collections.<String, Object>singletonMap(PATestingParamsListener.kPAAdTestingParamTest, "1"));
        layout.requestAd(true);

        waitFor("the ad request", () -> requests("/api/ads.json", null).size() == 1);
        Map<String, String> params = requests("/api/ads.json", null).get(0).params;
        // These values change from run to run, so only their presence is checked.
        for (String key : new String[] { "uid", "android_id", "timestamp", "os_version", "device_family" }) {
            assertTrue(key, params.containsKey(key));
        }
        assertEquals("test-game", params.get("app_id"));
        assertEquals("0.7.5", params.get("sdk_version"));
        assertEquals("Android", params.get("platform"));
        assertEquals("4", params.get("protocol"));
        assertEquals("320x50", params.get("ad_size"));
        assertEquals("com.example.game", params.get("package"));
        assertEquals("30", params.get("age"));
        assertEquals("1", params.get("test"));
    }

    @Test
    public void adSizeIsTheLargestStandardSizeWithinTheMaxSize() throws Exception {
        // For example, 767x90 is narrower than 768, so 320x50 is the largest size that fits;
        // 768x89 misses the 90 height; 0x0 still gets 300x50.
        int[][] sizes = { { 0, 0 }, { 320, 40 }, { 319, 50 }, { 767, 90 }, { 768, 89 }, { 768, 90 } };
        String[] expected = { "300x50", "300x50", "300x50", "320x50", "320x50", "768x90" };
        for (int i = 0; i < sizes.length; i++) {
            PALayout layout = new PALayout(activity);
            layout.setMaxWidth(sizes[i][0]);
            layout.setMaxHeight(sizes[i][1]);
            // Only the init request is awaited, because it already carries ad_size.
            layout.requestAd(true);
            final int count = i + 1;
            // Each new layout sends its own init, so the count rises by one on each pass through
            // the loop.
            waitFor("the init request", () -> requests("/api/init", null).size() == count);
            assertEquals(expected[i], requests("/api/init", null).get(i).params.get("ad_size"));
        }
    }

    @Test
    public void deviceFixGivesTheLocationAndIsSavedAsTheFallback() throws Exception {
        LocationManager locationManager = (LocationManager) activity.getSystemService(LocationManager.class);
        server.setInit("{\"location\":" + LOCATION + "}");
        PALayout layout = newLayout();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.5);
        fix.setLongitude(2.25);
        fix.setTime(System.currentTimeMillis());
        // Gives the device a GPS fix at 48.5, 2.25, which is expected to be sent instead of the
        // init location.
        shadowOf(locationManager).simulateLocation(fix);
        layout.requestAd(true);

        waitFor("the ad request", () -> requests("/api/ads.json", null).size() == 1);
        Map<String, String> params = requests("/api/ads.json", null).get(0).params;
        assertEquals("48.5", params.get("lat"));
        assertEquals("2.25", params.get("lon"));
        assertEquals("device", params.get("geo_source"));

        // With no fix left, a new banner's request falls back to the saved one.
        for (String provider : locationManager.getAllProviders()) {
            // Clears the last fix on every provider, so the device has no location to give.
            shadowOf(locationManager).setLastKnownLocation(provider, null);
        }
        newLayout().requestAd(true);
        waitFor("the second ad request", () -> requests("/api/ads.json", null).size() == 2);
        params = requests("/api/ads.json", null).get(1).params;
        assertEquals("48.5", params.get("lat"));
        // geo_source stays device because the saved fix is used, not the init location.
        assertEquals("device", params.get("geo_source"));
    }

    @Test
    public void withoutADeviceFixTheInitLocationIsSent() throws Exception {
        server.setInit("{\"location\":" + LOCATION + "}");
        newLayout().requestAd(true);

        waitFor("the ad request", () -> requests("/api/ads.json", null).size() == 1);
        Map<String, String> params = requests("/api/ads.json", null).get(0).params;
        assertEquals("Lyon", params.get("city"));
        assertEquals("FR", params.get("country"));
        assertEquals("ARA", params.get("region"));
        assertEquals("69001", params.get("postal"));
        assertEquals("45.75", params.get("lat"));
        assertEquals("4.85", params.get("lon"));
        // geo_source is ip here, unlike the device case above.
        assertEquals("ip", params.get("geo_source"));
        assertNotNull(params.get("geo_timestamp"));
    }

    @Test
    public void failedAdRequestsAreRetriedAfterThePatternsDelaysThenTheServiceStops() throws Exception {
        // A pattern entry that is not a number waits the default 5 s.
        server.setInit("{\"ad_request_timeout_pattern\":\"2.0 oops\"}");
        server.setResponseCode("/api/ads.json", 500);
        newLayout().requestAd(true);

        waitFor("the ad request", () -> requests("/api/ads.json", null).size() == 1);
        settle();
        // The first pattern entry is 2.0 s: at 1.5 s there is no retry, and one more second passes
        // 2 s.
        advance(1.5);
        settle();
        assertEquals(1, requests("/api/ads.json", null).size());
        advance(1);
        waitFor("the first retry", () -> requests("/api/ads.json", null).size() == 2);
        settle();
        // The entry "oops" waits 5 s: at 4.5 s nothing has happened, and 5.5 s brings the second
        // retry.
        advance(4.5);
        settle();
        assertEquals(2, requests("/api/ads.json", null).size());
        advance(1);
        waitFor("the second retry", () -> requests("/api/ads.json", null).size() == 3);
        // Once both pattern entries are used, the next failure goes to the listener.
        waitFor("the failure", () -> events.contains("fail"));
        // No requests follow even 60 s later, so the service has stopped.
        advance(60);
        settle();
        assertEquals(3, requests("/api/ads.json", null).size());
        assertEquals("[fail]", events.toString());
    }

    @Test
    public void stopCancelsAPendingRetry() throws Exception {
        server.setResponseCode("/api/ads.json", 500);
        PALayout layout = newLayout();
        layout.requestAd(true);
        waitFor("the ad request", () -> requests("/api/ads.json", null).size() == 1);
        settle();

        // Stopping during the retry wait drops the retry, so 10 s later there is still only one
        // request.
        layout.stopAdService();
        advance(10);
        settle();
        assertEquals(1, requests("/api/ads.json", null).size());
    }

    @Test
    public void noAdWhileOneIsAwaitedFailsAtOnce() throws Exception {
        // No ad is queued on the server; the test expects fail with no retry.
        newLayout().requestAd(true);

        waitFor("the failure", () -> events.contains("fail"));
        advance(60);
        settle();
        assertEquals(1, requests("/api/ads.json", null).size());
    }

    @Test
    public void aFailedInitLeavesTheDefaultRetries() throws Exception {
        server.setResponseCode("/api/init", 500);
        server.setResponseCode("/api/ads.json", 500);
        newLayout().requestAd(true);

        // Five retries 5 s apart, then the failure.
        for (int count = 1; count <= 6; count++) {
            final int expected = count;
            waitFor("ad request " + count, () -> requests("/api/ads.json", null).size() == expected);
            settle();
            // 5.5 s gets past each default 5 s delay with some margin.
            advance(5.5);
        }
        waitFor("the failure", () -> events.contains("fail"));
        // The first request plus five retries, and nothing after the failure.
        assertEquals(6, requests("/api/ads.json", null).size());
    }

    @Test
    public void aBadInitAnswerLeavesTheDefaultCacheAndAdsStillCome() throws Exception {
        // An init answer that cannot be parsed.
        server.setInit("not json");
        server.addAd(imageAd("net-a", 30, ""));
        PALayout layout = newLayout();
        layout.requestAd(true);

        waitForImpression(layout, 1);
        assertEquals("[success]", events.toString());
        // The ad on show and three more.
        waitFor("the cache to fill", () -> requests("/api/ads.json", null).size() == 4);
        settle();
        // After settling, the count stays at four, so the default cache does no extra fetching.
        assertEquals(4, requests("/api/ads.json", null).size());
    }

    @Test
    public void anAdOfUnknownTypeOrMissingARequiredKeyRollsOverToTheNext() throws Exception {
        // The ad type is unknown.
        server.addAd("{\"ad_network_type\":\"type_video\",\"ad_network\":\"net-x\",\"timeout\":30}");
        // This HTML ad lacks timeout and time_chunks, so it is skipped too; no fail event is
        // expected for either skipped ad.
        server.addAd("{\"ad_network_type\":\"type_html\",\"ad_network\":\"net-y\",\"html_snippet\":\"<p>y</p>\"}");
        server.addAd(imageAd("net-z", 30, ""));
        PALayout layout = newLayout();
        layout.requestAd(true);

        waitForImpression(layout, 1);
        assertEquals("net-z", requests("/api/events", "imp").get(0).params.get("ad_network"));
        assertEquals("[success]", events.toString());
    }

    @Test
    public void theAdsCategoryGoesOnItsImpressionAndClickEvents() throws Exception {
        server.addAd(imageAd("net-a", 30, ",\"category_extractor\":{\"type\":\"regexp\",\"regexp\":\"/(\\\\w+)$\","
                + "\"tmpl\":\"$1\",\"key\":\"click_url\"}"));
        final PALayout layout = newLayout();
        layout.requestAd(true);

        waitForImpression(layout, 1);
        assertEquals("landing", requests("/api/events", "imp").get(0).params.get("category"));
        tap(layout);
        waitFor("the click", () -> requests("/api/events", "click").size() == 1);
        assertEquals("landing", requests("/api/events", "click").get(0).params.get("category"));
    }

    @Test
    public void pauseThenResumeBringsTheSameAdBackAndItsCycleGoesOn() throws Exception {
        PALayout layout = showFirstOfTwoAds(10);
        View adView = layout.getChildAt(0);

        // Pausing removes the view; 30 s while paused adds no impression, so no roll-over happens
        // during the pause.
        layout.pauseAdService();
        assertEquals(0, layout.getChildCount());
        advance(30);
        settle();
        assertEquals(1, requests("/api/events", "imp").size());

        layout.resumeAdService();
        // The same View object comes back, and resuming fires success again.
        assertSame(adView, layout.getChildAt(0));
        assertEquals("[success, success]", events.toString());
        // 10.5 s after the resume covers the full 10 s timeout.
        advance(10.5);
        waitForImpression(layout, 2);
        assertEquals("net-b", requests("/api/events", "imp").get(1).params.get("ad_network"));
    }

    @Test
    public void haltedCycleShowsItsAdAgainOnRequestAd() throws Exception {
        PALayout layout = showFirstOfTwoAds(10);

        // Halt removes the view as pause does, but the ad comes back through requestAd rather than
        // resumeAdService.
        layout.haltAdService();
        assertEquals(0, layout.getChildCount());
        advance(30);
        settle();
        assertEquals(1, requests("/api/events", "imp").size());

        layout.requestAd(true);
        // A second event means the ad was shown again.
        waitFor("the ad again", () -> events.size() == 2);
        assertEquals(1, layout.getChildCount());
        advance(10.5);
        waitForImpression(layout, 2);
        assertEquals("net-b", requests("/api/events", "imp").get(1).params.get("ad_network"));
    }

    @Test
    public void stopEndsTheAdService() throws Exception {
        PALayout layout = showFirstOfTwoAds(10);
        settle();

        layout.stopAdService();
        assertEquals(0, layout.getChildCount());
        // A snapshot of every request the server has had so far.
        int count = server.getRequests().size();
        advance(60);
        settle();
        // Nothing reaches the server after stop: no events, ad requests or image fetches.
        assertEquals(count, server.getRequests().size());
    }

    @Test
    public void rollOverShowsTheNextBannerAtOnce() throws Exception {
        PALayout layout = showFirstOfTwoAds(30);
        // Waits for the cache to fill so the next ad is ready; the 30 s timeout is still far off.
        waitFor("the cache to fill", () -> requests("/api/ads.json", null).size() == 4);

        // Moves to the next banner without waiting for the 30 s timeout.
        layout.rollOver();
        waitForImpression(layout, 2);
        assertEquals("net-b", requests("/api/events", "imp").get(1).params.get("ad_network"));
    }

    @Test
    public void gameIdIsTheUsersElseTheManifestsElseZeroAfterAWarning() throws Exception {
        // The user game id set in AdTestCase takes precedence.
        assertEquals("test-game", new PALayout(activity).getGameID());

        PAUtil.setUserGameId(null);
        // With no user id and no meta-data, the result is "0", and an alert dialog names the
        // ZENRETEC_GAMEID key.
        assertEquals("0", new PALayout(activity).getGameID());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("ZENRETEC_GAMEID"));

        Bundle applicationData = new Bundle();
        applicationData.putString("ZENRETEC_GAMEID", "app-game");
        // Application meta-data is used when there is no user id.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = applicationData;
        assertEquals("app-game", new PALayout(activity).getGameID());

        ActivityInfo info = new ActivityInfo();
        info.packageName = activity.getPackageName();
        info.name = activity.getClass().getName();
        info.metaData = new Bundle();
        info.metaData.putString("ZENRETEC_GAMEID", "activity-game");
        // The application value is still set, so the activity's meta-data takes precedence over
        // it.
        shadowOf(activity.getPackageManager()).addOrUpdateActivity(info);
        assertEquals("activity-game", new PALayout(activity).getGameID());
    }
}
