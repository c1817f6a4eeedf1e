/*
 * Base ad view that fills and centres itself in its parent and relays ad events to a listener.
 * Subclasses override displayAd and getDisplayTime and call the protected notify methods;
 * loadAdUrl passes a URL on together with the stored close-button timeout and secondary-click
 * flag. Every notification is skipped once removeListener has cleared the listener.
 */
package com.zenretec.ads.implementation.banner;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.zenretec.ads.utilities.Log;

public class PACustomAdView extends RelativeLayout {
	private PACustomAdViewListener pACustomAdViewListener;
	private boolean needsSecondaryClicks;
	private int closeButtonBlockTimeout;

	public PACustomAdView(Context context, PACustomAdViewListener pACustomAdViewListener, int closeButtonBlockTimeout,
			boolean needsSecondaryClicks) {
		super(context);
		this.pACustomAdViewListener = pACustomAdViewListener;
		this.needsSecondaryClicks = needsSecondaryClicks;
		this.closeButtonBlockTimeout = closeButtonBlockTimeout;

		RelativeLayout.LayoutParams customViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		customViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.setLayoutParams(customViewParams);
	}

	/**
	 * No-op default; subclasses build their content here and report the outcome through the notify
	 * methods.
	 */
	public void displayAd() {
		// NOTE: do nothing
	}

	public int getDisplayTime() {
		return 0;
	}

	/**
	 * Reports a tap on touch-down but returns false, so the gesture still reaches child views such
	 * as the ad content.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			notifyAdTapped();
			break;
		}

		return false;
	}

	public void removeListener() {
		pACustomAdViewListener = null;
	}

	/**
	 * Exceptions thrown by the listener are logged, not rethrown, so they do not escape into touch
	 * dispatch or view callbacks.
	 */
	protected void notifyAdTapped() {
		try {
			if (pACustomAdViewListener != null) {
				pACustomAdViewListener.notifyAdTapped();
			}
		} catch (Exception e) {
			Log.logException(e, "Exception is thrown while notifyAdTapped()");
		}
	}

	protected void notifyAdSuccess() {
		try {
			if (pACustomAdViewListener != null) {
				pACustomAdViewListener.notifyAdSuccess();
			}
		} catch (Exception e) {
			Log.logException(e, "Exception is thrown while notifyAdSuccess()");
		}
	}

	protected void notifyAdFailure() {
		try {
			if (pACustomAdViewListener != null) {
				pACustomAdViewListener.notifyAdFailure();
			}
		} catch (Exception e) {
			Log.logException(e, "Exception is thrown while notifyAdFailure()");
		}
	}

	protected void loadAdUrl(String params) {
		try {
			if (pACustomAdViewListener != null) {
				pACustomAdViewListener.loadAdUrl(params, closeButtonBlockTimeout, needsSecondaryClicks);
			}
		} catch (Exception e) {
			Log.logException(e, "Exception is thrown while loadAdUrl()");
		}
	}
}
