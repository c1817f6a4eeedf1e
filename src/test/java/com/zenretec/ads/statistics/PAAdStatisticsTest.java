/*
 * Checks that the ad statistics manager, once created, records each ad request, impression and
 * click, and that the statistics screen shows those records. showAds queues two ads at the local
 * server, requests an ad from a new layout and waits for the first impression. The tests read the
 * results through the manager's static getters and through the views of a PAAdStatistics activity
 * that Robolectric builds.
 */
package com.zenretec.ads.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretec.ads.AdTestCase;
import com.zenretec.ads.PALayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class PAAdStatisticsTest extends AdTestCase {

    /**
     * The server hands out its ads in turn, so the first ad request gets the video entry from
     * net-x and the second gets the net-a image. The test below expects the first recorded request
     * to be unsuccessful and the second to name net-a.
     */
    private PALayout showAds() throws Exception {
        server.addAd("{\"ad_network_type\":\"type_video\",\"ad_network\":\"net-x\",\"timeout\":30}");
        server.addAd(imageAd("net-a", 30, ""));
        PALayout layout = newLayout();
        layout.requestAd(true);
        waitForImpression(layout, 1);
        return layout;
    }

    @Test
    public void whileOnEachRequestAndEventIsRecorded() throws Exception {
        PAAdStatisticsManager.create();
        PALayout layout = showAds();
        // With /api/events answering 500, the tap's event report fails, so the click is counted as
        // a failure and getClickSuccesses stays at 0.
        server.setResponseCode("/api/events", 500);
        tap(layout);
        waitFor("the click", () -> PAAdStatisticsManager.getClickFailures() == 1);
        // The SDK keeps requesting ads after the impression, and the test waits until five have
        // reached the server; settle then lets pending work finish before the counts are read.
        waitFor("the cache to fill", () -> requests("/api/ads.json", null).size() == 5);
        settle();

        ArrayList<PABannerRequestInfo> infos = PAAdStatisticsManager.getRequests();
        assertEquals(5, infos.size());
        assertEquals(Boolean.FALSE, infos.get(0).bannerSuccess);
        assertEquals("net-a", infos.get(1).adNetwork);
        assertTrue(infos.get(1).getBannerRequestDuration() >= 0);
        assertEquals(1, PAAdStatisticsManager.getImpressionSuccesses());
        assertEquals(0, PAAdStatisticsManager.getClickSuccesses());

        // clear() stops recording as well as dropping the records: rollOver makes a sixth request,
        // and getRequests is still null afterwards.
        PAAdStatisticsManager.clear();
        layout.rollOver();
        waitFor("the next ad request", () -> requests("/api/ads.json", null).size() >= 6);
        settle();
        assertNull(PAAdStatisticsManager.getRequests());
    }

    @Test
    public void theScreenShowsTheCountsTheAppIdAndARowPerRequest() throws Exception {
        PAAdStatisticsManager.create();
        showAds();
        settle();

        // The screen takes the app id from the APP_ID extra and its counts from the manager, so it
        // must be built after showAds has recorded them.
        PAAdStatistics screen = Robolectric.buildActivity(PAAdStatistics.class,
                new Intent().putExtra("APP_ID", "test-game")).setup().get();
        assertEquals("0/0", ((TextView) screen.findViewById(112)).getText().toString());
        assertEquals("1/0", ((TextView) screen.findViewById(122)).getText().toString());
        assertEquals("test-game", ((TextView) screen.findViewById(132)).getText().toString());
        ListView list = (ListView) screen.findViewById(2);
        // The list holds one row per recorded request; row 1 is the net-a request that succeeded,
        // so its text has no "failed".
        assertEquals(PAAdStatisticsManager.getRequests().size(), list.getAdapter().getCount());
        String row = ((TextView) list.getAdapter().getView(1, null, list)).getText().toString();
        assertTrue(row, row.contains("net-a"));
        assertFalse(row, row.contains("failed"));
    }

    @Test
    public void withStatisticsOffTheScreenOpensWithAnEmptyList() {
        // create() is not called here, so no requests are recorded, and the screen must still
        // open, with zero rows.
        PAAdStatistics screen = Robolectric.buildActivity(PAAdStatistics.class).setup().get();

        assertEquals(0, ((ListView) screen.findViewById(2)).getAdapter().getCount());
    }
}
