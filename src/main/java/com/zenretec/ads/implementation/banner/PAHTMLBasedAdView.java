/*
 * Shows an HTML ad snippet inside a WebView added to this view. displayAd creates a hidden,
 * JavaScript-enabled WebView, loads the snippet, and then relies on its callbacks: a finished page
 * with no recorded error makes the WebView visible and reports success, while a load error sets
 * loadError and reports failure. Link navigation inside the ad is handed to loadAdUrl rather than
 * followed by the WebView.
 */
package com.zenretec.ads.implementation.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zenretec.ads.utilities.Log;
import com.zenretec.ads.utilities.StringUtils;

@SuppressWarnings("deprecation")
public class PAHTMLBasedAdView extends PACustomAdView {

	private WebView webview;
	private String html_snippet;
	private int timeChunks;
	private int timeOut;
	private boolean loadError;

	public PAHTMLBasedAdView(Context context, PACustomAdViewListener pACustomAdViewListener, String html_snippet,
			int timeChunks, int timeout, int closeButtonBlockTimeout, boolean needsSecondaryClicks) {
		super(context, pACustomAdViewListener, closeButtonBlockTimeout, needsSecondaryClicks);

		if (html_snippet == null) {
			throw new IllegalArgumentException("html_snippet is null");
		}

		// A zero for either value is rejected; getDisplayTime multiplies them, so a zero in either
		// would give a display time of 0.
		if (timeChunks == 0 || timeout == 0) {
			throw new IllegalArgumentException(StringUtils.tryFormatString(
					"Invalid timeout params: timeChunks=%d timeout=%d", timeChunks, timeout));
		}

		this.html_snippet = html_snippet;
		this.timeChunks = timeChunks;
		this.timeOut = timeout;
	}

	@Override
	public void displayAd() {
		if (!displayHtmlBasedAd()) {
			loadError = true;
			notifyAdFailure();
		}
	}

	@Override
	public int getDisplayTime() {
		// Product of the two timing values, for example a timeout of 5 with 6 chunks gives 30.
		return timeOut * timeChunks;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private boolean displayHtmlBasedAd() {
		final boolean success = true;
		webview = null;
		// Reset on each display so that an error from an earlier load does not block the success
		// report of this one.
		loadError = false;

		webview = new WebView(getContext());
		webview.setVisibility(View.INVISIBLE);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		webview.loadDataWithBaseURL(null, html_snippet, "text/html", null, null);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("HTML ad on click url : " + url);
				PAHTMLBasedAdView.this.loadAdUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("Html ad webview load finished with error : " + loadError);
				// An error reported through onReceivedError before the page finishes keeps the
				// view hidden and suppresses the success report.
				if (!loadError) {
					PAHTMLBasedAdView.this.webview.setVisibility(View.VISIBLE);
					notifyAdSuccess();
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.d("Html ad webview load error with error code : " + errorCode + " with description : "
						+ description);
				loadError = true;
				PAHTMLBasedAdView.this.notifyAdFailure();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(webview, webViewParams);
		webview.bringToFront();

		return success;
	}
}
