package com.zenretec.ads;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;
import com.zenretec.ads.implementation.banner.PACustomAdView;
import com.zenretec.ads.implementation.network.PAAdServerAPIManager;
import com.zenretec.ads.statistics.PAAdStatisticsManager;
import com.zenretec.ads.utilities.PAUtil;
import com.zenretec.stubs.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs each test against a fresh ad server stand-in, with the SDK pointed at it, and an activity
 * to host the banner.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestCase {
    protected AdServer server;
    protected Activity activity;
    /**
     * Compared as a list string, for example "[success, fail]".
     */
    protected final List<String> events = new ArrayList<String>();
    /**
     * Holds every layout built here, so stopServer can stop each one.
     */
    private final List<PALayout> layouts = new ArrayList<PALayout>();

    /** Records the listener's callbacks in order. */
    protected final PAAdListener listener = new PAAdListener() {
        public void pA_RequestAdSuccess() { events.add("success"); }
        public void pA_RequestAdFail() { events.add("fail"); }
        public void pA_WillLeaveActivity(boolean fromBanner) { events.add("leave " + fromBanner); }
        public void pA_WillDismissAdBrowser() { events.add("dismiss"); }
    };

    @Before
    public void startServer() throws Exception {
        server = new AdServer();
        // Set before any layout is built, so every request the test makes goes to this server.
        PAAdServerAPIManager.setDefaultBaseUrl(server.getBaseUrl());
        PAUtil.setUserGameId("test-game");
        // Statistics and Unity messages are static, so each test clears what the last one left.
        PAAdStatisticsManager.clear();
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gives the device a known android_id.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    /** Stops what the test started, so that nothing of it runs on into the next test. */
    @After
    public void stopServer() {
        for (PALayout layout : layouts) {
            // The layouts stop before the server does, so no timer or retry reaches a stopped
            // server or the next test.
            layout.stopAdService();
        }
        server.stop();
    }

    /** A banner as an app sets it up, shown in the activity, before requestAd. */
    protected PALayout newLayout() {
        PALayout layout = new PALayout(activity);
        layout.setPackageId("com.example.game");
        layout.setMaxWidth(320);
        // 320x50 is the ad_size the requests then carry.
        layout.setMaxHeight(50);
        layout.setPAAdListener(listener);
        activity.setContentView(layout);
        layouts.add(layout);
        return layout;
    }

    protected String imageAd(String network, int timeout, String more) {
        // more is pasted raw before the closing brace, so it must start with a comma or be "".
        return "{\"ad_network_type\":\"type_banner\",\"ad_network\":\"" + network + "\",\"timeout\":" + timeout
                + ",\"image_url\":\"" + server.getBaseUrl() + "/banner.png\",\"click_url\":\"http://127.0.0.1/landing\"" + more + "}";
    }

    protected static String htmlAd(String network, int timeout, int timeChunks) {
        return "{\"ad_network_type\":\"type_html\",\"ad_network\":\"" + network + "\",\"timeout\":" + timeout
                + ",\"time_chunks\":" + timeChunks + ",\"html_snippet\":\"<a href='http://127.0.0.1/go'>" + network + "</a>\"}";
    }

    /** The ad view the layout is showing or, for an HTML ad, waiting on. */
    protected static PACustomAdView adView(PALayout layout) throws Exception {
        // Reads the field by the name customAdView, so renaming that field in PALayout breaks
        // these tests.
        Field field = PALayout.class.getDeclaredField("customAdView");
        field.setAccessible(true);
        return (PACustomAdView) field.get(layout);
    }

    /** Plays the web engine's part: the HTML ad's page has finished loading. */
    protected static WebView finishHtmlAd(PALayout layout) throws Exception {
        // The web view is the ad view's first child.
        WebView webView = (WebView) adView(layout).getChildAt(0);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        return webView;
    }

    /** Waits until the server has got n impressions and the layout's ad is tracked. */
    protected void waitForImpression(final PALayout layout, final int n) throws Exception {
        // The count must be exactly n; a count past n never matches and the wait times out.
        waitFor("impression " + n, () -> requests("/api/events", "imp").size() == n && layout.getAdManager().adTracked);
    }

    /** A finger down on the ad on show. */
    protected static void tap(PALayout layout) {
        // Sends only a down event, with no up, at (10, 10) in the ad's own coordinates.
        layout.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    /** The requests the server got on a path, and of a type for /api/events. */
    protected List<AdServer.Request> requests(String path, String type) {
        List<AdServer.Request> result = new ArrayList<AdServer.Request>();
        for (AdServer.Request request : server.getRequests()) {
            // A null type matches any request on the path.
            if (request.path.equals(path) && (type == null || type.equals(request.params.get("type")))) {
                result.add(request);
            }
        }
        return result;
    }

    /** Runs the main looper, a little of its clock at a time, until the condition holds. */
    protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 3000; i++) {
            if (condition.call()) {
                return;
            }
            // Each of up to 3000 rounds moves the looper clock 2 ms and gives the request threads
            // 2 ms of real time, about 6 s of clock in all. Timers due in that span fire during
            // the wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2));
            Thread.sleep(2);
        }
        fail("Timed out waiting for " + what + "; the server got " + server.getRequests());
    }

    /** Lets requests in flight end without moving the clock. */
    protected void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            // idle() runs only what is already due, so timers stay put. The 25 sleeps give
            // background requests about 100 ms of real time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(4);
        }
    }

    protected void advance(double seconds) {
        // Truncates to whole milliseconds: 1.5 s is 1500 ms, and 0.0005 s is 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }
}
