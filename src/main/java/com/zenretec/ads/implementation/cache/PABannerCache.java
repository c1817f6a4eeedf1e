package com.zenretec.ads.implementation.cache;

import android.graphics.Color;

import com.zenretec.ads.json.JSON;
import com.zenretec.ads.statistics.PAAdStatisticsManager;
import com.zenretec.ads.utilities.Log;

import java.util.ArrayList;

public class PABannerCache
{
	

	private int bannerCapacity;
	private ArrayList<JSON> bannerCache;

	/**
	 * Cache for banners
	 * 
	 * @param size
	 *            number of banners to hold in cache
	 */
	public PABannerCache(int size) {
		
		// Capacity is size + 1 because slot 0 holds the ad on show; with size 3 the list takes up
		// to 4 entries.
		bannerCapacity = size + 1; // one extra slot for the current AD
		bannerCache = new ArrayList<JSON>(bannerCapacity);
		PAAdStatisticsManager.setTextInCacheSize("Cache Size = " + getSize(), Color.WHITE);
	}

	/**
	 * Puts an ad response in the cache
	 * 
	 * @param adResponse
	 */
	public void addNewBannerToCache(JSON adResponse) {
		
		bannerCache.add(adResponse);
		Log.d("After add, current cache size = " + getSize());
		PAAdStatisticsManager.setTextInCacheSize("Cache Size = " + getSize(), Color.WHITE);

	}

	/**
	 * Returns the oldest entry without removing it, or null when empty; rollOverCache removes it.
	 */
	public JSON getAdFromCache() {
		
		JSON adResponse = null;

		if (hasBanner()) adResponse = bannerCache.get(0);
		else Log.d("Cache is empty");

		return adResponse;
	}
	
	/**
	 * Roll the ad out of the cache
	 */
	public void rollOverCache() {
		if (hasBanner()) {
			// Removing index 0 keeps the list first-in, first-out.
			bannerCache.remove(0);
			Log.d("Cache size after removing the first ad is = " + getSize());
		}
		else Log.d("Cache has no banners");
		
		PAAdStatisticsManager.setTextInCacheSize("Cache Size = " + getSize(), Color.WHITE);
	}

	/**
	 * Return true if there is room for another ad
	 * 
	 * @return true if there is room for another ad
	 */
	public boolean canAddBanner() {
		boolean value = false;

		if (bannerCache != null)
		{
			// Compares the raw list size with bannerCapacity, so the extra slot counts as room.
			value = bannerCache.size() < bannerCapacity;
		}

		return value;
	}

	private int getSize() {
		int size = 0;
		// Reported size leaves out slot 0, the ad on show, so 4 entries read as 3 and 1 entry
		// reads as 0.
		if ((bannerCache != null) && (bannerCache.size() > 0)) size = bannerCache.size() - 1; // to handle offset by 1
		return size;
	}

	public boolean hasBanner() {
		boolean value = false;
		if (bannerCache != null) value = bannerCache.size() > 0;
		return value;
	}

}
