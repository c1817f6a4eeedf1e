/*
 * Tests that PACrossPromotion.trackInstallation sends /api/install until one request has
 * succeeded, and never again after that. restartApp clears the static sharedInstance by
 * reflection, before each test and also partway through a test to act as a relaunch.
 */
package com.zenretec.ads;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;

public class PACrossPromotionTest extends AdTestCase {

    /** Drops what the app held in memory, as a new start of the app does. */
    @Before
    public void restartApp() throws Exception {
        Field sharedInstance = PACrossPromotion.class.getDeclaredField("sharedInstance");
        sharedInstance.setAccessible(true);
        sharedInstance.set(null, null);
    }

    @Test
    public void theInstallIsTrackedOnceItsRequestFinished() throws Exception {
        PACrossPromotion.trackInstallation(activity);
        // The app_id is the user game id that AdTestCase sets.
        waitFor("the install request", () -> requests("/api/install", null).size() == 1);
        assertEquals("test-game", requests("/api/install", null).get(0).params.get("app_id"));
        settle();

        PACrossPromotion.trackInstallation(activity);
        settle();
        // The count stays at 1 even after sharedInstance is cleared, so the finished install is
        // remembered beyond that instance.
        restartApp();
        PACrossPromotion.trackInstallation(activity);
        settle();
        assertEquals(1, requests("/api/install", null).size());
    }

    @Test
    public void aFailedInstallRequestIsSentAgainOnTheNextCall() throws Exception {
        // A 500 answer makes the install request fail.
        server.setResponseCode("/api/install", 500);
        PACrossPromotion.trackInstallation(activity);
        waitFor("the install request", () -> requests("/api/install", null).size() == 1);
        settle();

        PACrossPromotion.trackInstallation(activity);
        // The failure was not recorded as tracked, so the next call sends the request again.
        waitFor("the second install request", () -> requests("/api/install", null).size() == 2);
    }
}
