package com.zenretec.ads.implementation.banner;

/**
 * Receives what an ad view reports: taps, display results and urls to open.
 */
public interface PACustomAdViewListener {
	public void notifyAdTapped();

	public void notifyAdSuccess();

	public void notifyAdFailure();

	/**
	 * The listener, not the view, opens url; the other two values come with it.
	 */
	public void loadAdUrl(String url, int closeButtonBlockTimeout, boolean needsSecondaryClicks);
}
