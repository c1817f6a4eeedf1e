/*
 * Shows a bitmap ad stretched over this view and reports success once the image is added. A tap
 * first passes the stored click URL to loadAdUrl and then sends the plain tap notification to the
 * listener. The display time is the timeout given at construction.
 */
package com.zenretec.ads.implementation.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

@SuppressWarnings("deprecation")
public class PAImageBasedAdView extends PACustomAdView {
	private int refreshTime;
	private ImageView backGround;
	private String click_url;
	private Bitmap image;

	public PAImageBasedAdView(Context context, PACustomAdViewListener pACustomAdViewListener, String click_url,
			Bitmap image, int timeout, int closeButtonBlockTimeout, boolean needsSecondaryClicks) {
		super(context, pACustomAdViewListener, closeButtonBlockTimeout, needsSecondaryClicks);

		if (click_url == null)
			throw new IllegalArgumentException("click_url is null");

		if (image == null) {
			throw new IllegalArgumentException("image is null");
		}

		this.click_url = click_url;
		this.image = image;
		this.refreshTime = timeout;
	}

	public void displayAd() {
		if (displayImageBasedAd()) {
			notifyAdSuccess();
		} else {
			notifyAdFailure();
		}
	}

	/**
	 * Runs on touch-down through the base view's intercept, so the click URL is sent before the
	 * listener hears of the tap.
	 */
	@Override
	protected void notifyAdTapped() {
		loadAdUrl(click_url);
		super.notifyAdTapped();
	}

	@Override
	public int getDisplayTime() {
		return this.refreshTime;
	}

	/**
	 * Adds the image view above any existing children, filling this view and centred in it.
	 */
	public boolean displayImageBasedAd() {
		final boolean success = true;

		backGround = new ImageView(getContext());
		RelativeLayout.LayoutParams backGroundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		backGroundParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// TODO not center crop aspect ratio aware
		backGround.setScaleType(ImageView.ScaleType.FIT_XY);
		backGround.setImageBitmap(image);

		this.addView(backGround, backGroundParams);
		backGround.bringToFront();

		return success;
	}
}
