/*
 * Builds the banner's entrance animations. Each public getter picks a direction and passes it to
 * flip, curl or slide, which create a new ScaleAnimation or TranslateAnimation, and withDuration
 * gives it the shared 500 ms length. No animation object is kept or reused between calls.
 */
package com.zenretec.ads.implementation.banner.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Entrance animations for a new banner; each call gives a new animation that ends.
 */
public class PAAdAnimation {
	/**
	 * Milliseconds, the unit Animation.setDuration takes.
	 */
	private static final long kPAAdAnimationDuration = 500;

	public static Animation getFlipLeftToRight() {
		// Pivot 0 holds the left edge still, so the width grows towards the right.
		return flip(0.0f);
	}

	public static Animation getFlipRightToLeft() {
		// Pivot 1 holds the right edge still, so the width grows towards the left.
		return flip(1.0f);
	}

	public static Animation getViewAnimationCurlUp() {
		// Pivot 1 holds the bottom edge still, so the height grows upward.
		return curl(1.0f);
	}

	public static Animation getViewAnimationCurlDown() {
		// Pivot 0 holds the top edge still, so the height grows downward.
		return curl(0.0f);
	}

	public static Animation getSlideLeftToRight() {
		// Starts one full banner width to the left and moves right into place.
		return slide(-1.0f);
	}

	public static Animation getSlideRightToLeft() {
		// Starts one full banner width to the right and moves left into place.
		return slide(1.0f);
	}

	public static Animation getViewAnimationFadeIn() {
		// Only the opacity changes, from clear to solid; size and position stay put.
		return withDuration(new AlphaAnimation(0.0f, 1.0f));
	}

	/**
	 * The banner unfolds horizontally from the pivot edge (0 left, 1 right).
	 */
	private static Animation flip(float pivotX) {
		// Width scales from 0 to 1 while height stays at 1, with the vertical pivot at the middle.
		return withDuration(new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, pivotX,
				Animation.RELATIVE_TO_SELF, 0.5f));
	}

	/**
	 * The banner unrolls vertically from the pivot edge (1 bottom, 0 top).
	 */
	private static Animation curl(float pivotY) {
		return withDuration(new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, pivotY));
	}

	private static Animation slide(float fromX) {
		// Only X moves; both Y values are 0, and the end X of 0 leaves the banner where the layout
		// put it.
		return withDuration(new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f));
	}

	private static Animation withDuration(Animation animation) {
		animation.setDuration(kPAAdAnimationDuration);
		return animation;
	}
}
