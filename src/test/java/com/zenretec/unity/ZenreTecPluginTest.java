/*
 * Tests ZenreTecPlugin the way Unity drives it. Before each test, Robolectric builds the plugin
 * activity; after each test, the activity is destroyed unless the test already did so. The tests
 * call the static methods displayAdLayouts, pauseAdService and resumeAdService. They observe the
 * results through the shared static ZenreTecPlugin.paLayout, its window layout params, and the
 * list of strings in UnityPlayer.messages. Ads come from the local server that AdTestCase
 * provides, so a test that needs an ad must queue one before calling displayAdLayouts.
 */
package com.zenretec.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;
import com.zenretec.ads.AdTestCase;
import com.zenretec.ads.PALayout;
import com.zenretec.ads.implementation.browser.PAAdBrowser;
import com.zenretec.ads.utilities.Log;
import com.zenretec.ads.utilities.PAUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The plugin's jobs as Unity runs them: it starts ZenreTecPlugin as its activity and its script
 * calls the static methods.
 */
public class ZenreTecPluginTest extends AdTestCase {
    /**
     * UnityPlayer records each message as "object.method: message", so this is what Unity's script
     * receives when an ad loads.
     */
    private static final String RECEIVED = "Main Camera.dispatchNativeMessage: com.zenretec.adreceived";

    private ActivityController<ZenreTecPlugin> unity;
    private ZenreTecPlugin plugin;

    @Before
    public void startUnity() {
        // setup takes the activity through create, start and resume, so the static calls below
        // find a running activity.
        unity = Robolectric.buildActivity(ZenreTecPlugin.class).setup();
        plugin = unity.get();
    }

    /** Unity's activity ends, and with it the ad layout on show. */
    @After
    public void stopUnity() {
        // One test destroys the activity itself, and this check skips a second destroy.
        if (!plugin.isDestroyed()) {
            unity.destroy();
        }
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void displayAdLayoutsShowsTheAdInAWindowOfTheGivenSizeAndAnchor() throws Exception {
        server.addAd(imageAd("net-a", 30, ""));
        ZenreTecPlugin.displayAdLayouts("demo-game", "Top|Left", true, 320, 50, false, false);

        waitFor("the ad", () -> UnityPlayer.messages.contains(RECEIVED));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ZenreTecPlugin.paLayout.getLayoutParams();
        // The sizes are in dp, and hdpi scales by 1.5, so 320 x 50 becomes 480 x 75 pixels.
        assertEquals(480, params.width);
        assertEquals(75, params.height);
        assertEquals(Gravity.TOP | Gravity.LEFT, params.gravity);
        assertEquals(1, ZenreTecPlugin.paLayout.getChildCount());
        // The game id given to displayAdLayouts is sent as the app_id parameter of the first ad
        // request.
        assertEquals("demo-game", requests("/api/ads.json", null).get(0).params.get("app_id"));
    }

    @Test
    public void anchorTokensAreSplitOnBarsAndSpacesAndUnknownOnesIgnored() throws Exception {
        // The anchor string splits into PAAdViewAnchorBottom, HorCenter and Middle. The expected
        // gravity has no vertical centring, so Middle adds nothing.
        ZenreTecPlugin.displayAdLayouts("demo-game", "PAAdViewAnchorBottom HorCenter|Middle", true, 320, 50, false, false);
        // No ad is queued here, so the test runs the main looper's posted work instead of waiting
        // for a message.
        shadowOf(plugin.getMainLooper()).idle();

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ZenreTecPlugin.paLayout.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
    }

    @Test
    public void aSecondDisplayOrTheActivitysEndTakesTheEarlierLayoutAway() throws Exception {
        ZenreTecPlugin.displayAdLayouts("demo-game", "Bottom", true, 320, 50, false, false);
        shadowOf(plugin.getMainLooper()).idle();
        PALayout first = ZenreTecPlugin.paLayout;

        ZenreTecPlugin.displayAdLayouts("demo-game", "Top", true, 320, 50, false, false);
        shadowOf(plugin.getMainLooper()).idle();
        // Showing a second layout must detach the first from the window, and destroying the
        // activity must detach the second.
        assertFalse(first.isAttachedToWindow());
        PALayout second = ZenreTecPlugin.paLayout;
        assertTrue(second.isAttachedToWindow());
        unity.destroy();
        shadowOf(plugin.getMainLooper()).idle();
        assertFalse(second.isAttachedToWindow());
    }

    @Test
    public void withNoAdUnityIsToldItFailed() throws Exception {
        // With no ad queued, the server answers 204, and adfailed is the only message Unity gets.
        ZenreTecPlugin.displayAdLayouts("demo-game", "Bottom", true, 320, 50, false, false);

        waitFor("the failure", () -> UnityPlayer.messages.size() == 1);
        assertEquals("Main Camera.dispatchNativeMessage: com.zenretec.adfailed", UnityPlayer.messages.get(0));
    }

    @Test
    public void pauseThenResumeBringsTheSameAdViewBack() throws Exception {
        server.addAd(imageAd("net-a", 30, ""));
        ZenreTecPlugin.displayAdLayouts("demo-game", "Bottom", true, 320, 50, false, false);
        waitFor("the ad", () -> UnityPlayer.messages.contains(RECEIVED));
        View adView = ZenreTecPlugin.paLayout.getChildAt(0);

        // Pause takes the ad view out of the layout; resume puts the same instance back and sends
        // a second adreceived.
        ZenreTecPlugin.pauseAdService();
        shadowOf(plugin.getMainLooper()).idle();
        assertEquals(0, ZenreTecPlugin.paLayout.getChildCount());
        ZenreTecPlugin.resumeAdService();
        shadowOf(plugin.getMainLooper()).idle();
        assertSame(adView, ZenreTecPlugin.paLayout.getChildAt(0));
        assertEquals(2, UnityPlayer.messages.size());
        assertEquals(RECEIVED, UnityPlayer.messages.get(1));
    }

    @Test
    public void aNullGameIdThrowsBeforeTheLogLevelOrGameIdChange() {
        Log.setLogLevel(Log.LogLevel.Warn);
        try {
            // The last argument is true here. The checks after the throw show that neither the log
            // level nor the stored game id changed: a debug log stays hidden at Warn, and
            // getGameId still returns test-game.
            ZenreTecPlugin.displayAdLayouts(null, "Bottom", true, 320, 50, false, true);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Game id is null", e.getMessage());
        }
        Log.d("probe");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZenreTecAds")) {
            assertNotEquals("probe", item.msg);
        }
        assertEquals("test-game", PAUtil.getGameId(plugin));
    }

    @Test
    public void unityHearsWhenTheAdBrowserOpensAndCloses() throws Exception {
        server.addAd(imageAd("net-a", 30, ""));
        ZenreTecPlugin.displayAdLayouts("demo-game", "Bottom", true, 320, 50, false, false);
        waitFor("the ad", () -> UnityPlayer.messages.contains(RECEIVED));

        // Tapping the ad sends willpresentfullscreen and starts PAAdBrowser for a result.
        // Robolectric only records that start, so the test builds the browser itself from the
        // recorded intent.
        tap(ZenreTecPlugin.paLayout);
        assertEquals("Main Camera.dispatchNativeMessage: com.zenretec.willpresentfullscreen", UnityPlayer.messages.get(1));
        Intent intent = shadowOf(plugin).getNextStartedActivityForResult().intent;
        assertEquals(PAAdBrowser.class.getName(), intent.getComponent().getClassName());
        PAAdBrowser browser = Robolectric.buildActivity(PAAdBrowser.class, intent).setup().get();
        advance(7);
        // Clicking the view with id 2111 must tell Unity the full-screen view was dismissed and
        // finish the browser.
        browser.findViewById(2111).performClick();
        assertEquals("Main Camera.dispatchNativeMessage: com.zenretec.diddismissfullscreen", UnityPlayer.messages.get(2));
        assertTrue(browser.isFinishing());
    }
}
