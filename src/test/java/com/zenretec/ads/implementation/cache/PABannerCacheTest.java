/*
 * Checks PABannerCache's first-in first-out queue of ad JSON objects. The ad currently shown is
 * held apart from the capacity given to the constructor. rollOverCache drops the front ad so the
 * next one takes its place.
 */
package com.zenretec.ads.implementation.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenretec.ads.json.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PABannerCacheTest {

    @Test
    public void holdsTheAdOnShowAndSizeMoreFirstInFirstOut() throws Exception {
        // Capacity 2 still takes three ads: one to show plus two more.
        PABannerCache cache = new PABannerCache(2);
        assertNull(cache.getAdFromCache());
        for (int i = 0; i < 3; i++) {
            assertTrue(cache.canAddBanner());
            cache.addNewBannerToCache(JSON.parse("{\"n\":" + i + "}"));
        }
        // After three adds the cache refuses a fourth.
        assertFalse(cache.canAddBanner());

        assertEquals("{\"n\":0}", cache.getAdFromCache().toString());
        cache.rollOverCache();
        assertEquals("{\"n\":1}", cache.getAdFromCache().toString());
        // One roll frees a place, so another ad may be added.
        assertTrue(cache.canAddBanner());
        cache.rollOverCache();
        cache.rollOverCache();
        assertFalse(cache.hasBanner());
        // Rolling an empty cache does not throw, and getAdFromCache stays null.
        cache.rollOverCache();
        assertNull(cache.getAdFromCache());
    }
}
