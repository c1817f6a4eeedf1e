/*
 * Runs a full-screen in-app browser activity around one static, shared PAAdSingletonWebview. Each
 * onResume rebuilds the layout and reads the URL and options from the launching intent. It then
 * detaches the WebView from any earlier parent and either loads the landing URL, after re-encoding
 * its dest and clkpxl values, or shows the WebView with what it already holds. PAAdBrowserClient
 * reports the first page load to the statistics manager, attaches the WebView in browser mode and
 * tracks at most one secondary click per page. The done button is enabled by that first load or by
 * a delayed handler message; it stops the WebView, sends cycle statistics and finishes the
 * activity.
 */
package com.zenretec.ads.implementation.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.MailTo;
import android.net.ParseException;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zenretec.ads.PALayout;
import com.zenretec.ads.implementation.PAAdManager;
import com.zenretec.ads.statistics.PAAdStatisticsManager;
import com.zenretec.ads.statistics.PABannerRequestInfo;
import com.zenretec.ads.utilities.Debug;
import com.zenretec.ads.utilities.Log;
import com.zenretec.ads.utilities.PAUtil;

import java.util.Iterator;
import java.util.List;

/**
 * initSharedWebView has to run before this activity resumes. Every resume rebuilds the content
 * view and rereads the intent, so the fields below only describe the current visit.
 */
public class PAAdBrowser extends Activity
{
    public static final String KEY_AD_MANAGER = "com.zenretec.adManager";

    /**
     * Intent extra holding the landing URL. Without it, the shared WebView is shown with whatever
     * it already holds.
     */
    public static final String KEY_URL = "com.zenretec.url";

    /**
     * Defaults to false, which turns off secondary click tracking in shouldOverrideUrlLoading.
     */
    public static final String KEY_NEEDS_SECONDARY_CLICKS = "com.playceplay.needsSecondaryClicks";

    /**
     * Seconds before the done button is enabled even if the first page has not finished. Defaults
     * to 7.
     */
    public static final String KEY_CLOSE_BUTTON_BLOCK_TIMEOUT = "com.playceplay.closeButtonBlockTimeout";

    /**
     * Defaults to true. False leaves the shared WebView with no client, so none of
     * PAAdBrowserClient's tracking or button handling runs.
     */
    public static final String KEY_BROWSER_MODE = "com.zenretec.isBrowserMode";

    public static final int BROWSER_REQUEST_CODE = 100;

    /**
     * Request code for the mail, dial and market intents. onActivityResult closes the browser when
     * a result with this code comes back.
     */
    private final int PA_SPECIAL_ACTIVITY_LAUNCH = 200;

    /**
     * True from onResume until the first onPageFinished. Only that first load is reported to
     * statistics, and no link followed while it is true counts as a secondary click.
     */
    private boolean firstLoad;

    private PAAdBrowserView pAAdBrowserView;

    /**
     * The three pressed flags are set by the toolbar buttons and cleared in onPageFinished, so a
     * navigation they start is not counted as a secondary click.
     */
    private boolean backPressed;

    private boolean forwardPressed;

    private boolean reloadPressed;

    private ProgressBar progressBar;

    private Button doneButton;

    private Button backButton;

    private Button forwardButton;

    private Button reloadButton;

    private RelativeLayout webviewLayout;

    private RelativeLayout toolBar;

    private String loadUrl;

    /**
     * History size of the shared WebView before this visit, plus one. canGoBack uses it so that
     * history left from earlier visits does not enable the back button.
     */
    private int stepCorrection;

    /**
     * Limits secondary click tracking to once per page; onPageFinished clears it.
     */
    private boolean secondaryClickTracked;

    /**
     * Posts message 0 after the block timeout to enable the done button. cancelBlockTimer nulls it
     * once the first page finishes.
     */
    private Handler webViewTimer;

    private boolean needsSecondaryClicks;

    private int closeButtonBlockTimeout;

    private boolean browserMode;

    /**
     * Copied from the ad manager on resume. It selects the PABannerRequestInfo used for every
     * statistics call.
     */
    private int adIndex;

    /**
     * One WebView shared by every instance of this activity and kept between visits, so it has to
     * be detached from its old parent before it is added again.
     */
    private static PAAdSingletonWebview sharedWebview;

    public PAAdBrowser()
    {
        doneButton = null;
        backButton = null;
        forwardButton = null;
        reloadButton = null;
        webViewTimer = null;
    }

    /**
     * Installed only in browser mode. It drives the progress bar, the toolbar buttons and the
     * statistics from page events.
     */
    private class PAAdBrowserClient extends WebViewClient
    {

        /**
         * Set by an error during the first load, so that onPageFinished does not record success
         * for that load.
         */
        private boolean loadError = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            Log.d("PAAdBrowser on page started loading : " + url);
            // Only the first load of a visit starts the page and close stopwatches; later
            // navigations just show progress.
            if (firstLoad)
            {
                loadError = false;
                Log.d("ad index on create : " + adIndex);
                PABannerRequestInfo bannerRequestInfo = PAAdStatisticsManager.getBannerRequestInfo(adIndex);
                if (bannerRequestInfo != null)
                {
                    bannerRequestInfo.startPageStopWatch();
                    PAAdStatisticsManager.setTextInPageState("Started Landing Page Load", Color.YELLOW);
                    bannerRequestInfo.startCloseStopWatch();
                }
            }
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
            // Back and forward stay disabled while a page loads. onPageFinished re-enables them
            // from the history.
            setBrowserButtons(false);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            Log.d("PAAdBrowser on page received error : " + failingUrl);
            // Errors after the first load are not recorded in statistics.
            if (firstLoad)
            {
                loadError = true;
                Log.d("ad index on create : " + adIndex);
                PABannerRequestInfo bannerRequestInfo = PAAdStatisticsManager.getBannerRequestInfo(adIndex);
                if (bannerRequestInfo != null)
                {
                    bannerRequestInfo.stopPageStopWatch();
                    PAAdStatisticsManager.setTextInPageState("Error Loading Landing Page", Color.RED);
                    bannerRequestInfo.setPageFailed();
                }
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            Log.d("PAAdBrowser on page finished loading : " + url);

            PAAdSingletonWebview webView;

            if (firstLoad)
            {
                // An errored first load still enables done and attaches the WebView below; only
                // the success record is skipped.
                if (!loadError)
                {
                    Log.d("ad index on create : " + adIndex);
                    PABannerRequestInfo bannerRequestInfo = PAAdStatisticsManager.getBannerRequestInfo(adIndex);
                    if (bannerRequestInfo != null)
                    {
                        bannerRequestInfo.stopPageStopWatch();
                        PAAdStatisticsManager.setTextInPageState("Loaded Landing Page", Color.GREEN);
                        bannerRequestInfo.setBannerSuccess();
                    }
                }

                setDoneButtonState(true);
                // Done is already enabled at this point, so the pending timeout message is
                // removed.
                cancelBlockTimer();
                // Cleared before the attach, so later page loads skip this whole block.
                firstLoad = false;

                webView = getSharedWebView();
                Debug.assertNotNull(webView, "webView"); //$NON-NLS-1$
                if (webView != null)
                {
                    if (browserMode)
                    {
                        webviewLayout.setClickable(true);
                        webView.setClickable(true);
                        webView.setEnabled(true);
                        try {
                        	// addView throws if the WebView still has a parent; that case is only
                        	// logged, and the page stays as it is.
                        	webviewLayout.addView(webView);
	                        webView.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                        	Log.d("Exception while adding webview in webview client method");
                        	Log.logException(e);
                        }
                    }
                    else
                    {
                        webviewLayout.setClickable(false);
                        webView.setClickable(false);
                        webView.setEnabled(false);
                    }
                }
            }

            // Runs for every page: it recomputes back and forward, hides progress and resets the
            // per-page click and navigation flags.
            setBrowserButtons(true);
            progressBar.setVisibility(View.GONE);
            webView = getSharedWebView();
            Debug.assertNotNull(webView, "webView"); //$NON-NLS-1$
            if (webView != null)
            {
                webView.setClickable(true);
            }
            secondaryClickTracked = false;
            backPressed = false;
            forwardPressed = false;
            reloadPressed = false;
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {

            Log.d("PAAdBrowser should override url loading with url : " + url);

            boolean retValue = false;

            // Nothing is counted while the first page is still loading.
            if (!firstLoad)
            {
                if (needsSecondaryClicks)
                {
                    // Only a link the user follows counts, because toolbar navigation sets a
                    // pressed flag. A click already tracked on this page blocks another, so two
                    // links tapped before the next page finishes send a single trackClick(false).
                    if (!secondaryClickTracked && !reloadPressed && !backPressed && !forwardPressed)
                    {
                        Log.d("track secondary click");
                        Log.d("url that is loaded by the async task for secondary click:" + url);
                        PAAdManager adManager = getAdManager();
                        Debug.assertNotNull(adManager, "adManager"); //$NON-NLS-1$
                        if (adManager != null)
                        {
                            adManager.trackClick(false);
                        }
                        secondaryClickTracked = true;
                    }
                }
            }

            // The scheme checks run whether or not a click was tracked. Each of these schemes is
            // handed to another app and reported as handled, so the WebView never loads it, even
            // when no app can take it.
            if (url.startsWith("mailto:"))
            {
                Log.d("Handling mailto link");
                try
                {
                    MailTo mt = MailTo.parse(url);
                    Intent i = PAUtil.newEmailIntent(PAAdBrowser.this, mt.getTo(), mt.getSubject(), mt.getBody(),
                            mt.getCc());
                    // startActivityForResult routes the return to onActivityResult, which closes
                    // the browser.
                    startActivityForResult(i, PA_SPECIAL_ACTIVITY_LAUNCH);
                }
                catch (ParseException pe)
                {
                    Log.d("Url not of mail to format");
                    Log.logException(pe);
                }
                catch (ActivityNotFoundException e)
                {
                    Log.d("Mail activity not found");
                    Log.logException(e);
                }
                retValue = true;
            }
            else if (url.startsWith("tel:"))
            {
                Log.d("Handling telephone link");
                try
                {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivityForResult(intent, PA_SPECIAL_ACTIVITY_LAUNCH);
                }
                catch (ActivityNotFoundException e)
                {
                    Log.d("Telephone activity not found");
                    Log.logException(e);
                }
                retValue = true;
            }
            else if (url.startsWith("market:"))
            {
                Log.d("Handling market link");
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivityForResult(intent, PA_SPECIAL_ACTIVITY_LAUNCH);
                }
                catch (ActivityNotFoundException e)
                {
                    Log.d("Market activity not found");
                    Log.logException(e);
                }
                retValue = true;
            }

            // False lets the WebView load http and any other URL itself.
            return retValue;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        // The view tree is rebuilt on every resume, so the views looked up below belong to the
        // current content view.
        pAAdBrowserView = new PAAdBrowserView(this);
        setContentView(pAAdBrowserView);
        Intent intent = getIntent();
        loadUrl = intent.getStringExtra(KEY_URL);

        needsSecondaryClicks = intent.getBooleanExtra(KEY_NEEDS_SECONDARY_CLICKS, false);
        // Stored in seconds and multiplied by 1000 when the timer is posted.
        closeButtonBlockTimeout = intent.getIntExtra(KEY_CLOSE_BUTTON_BLOCK_TIMEOUT, 7);
        browserMode = intent.getBooleanExtra(KEY_BROWSER_MODE, true);

        PAAdManager adManager = getAdManager();
        
        Debug.assertNotNull(adManager, "adManager");   //$NON-NLS-1$
        
        // The manager's ad index is copied once here. If the manager is null, adIndex keeps its
        // previous value.
        if (adManager != null){
        	adManager.adViewVisible = false;
        	adIndex = adManager.adIndex;
        }
        // Views are found by numeric ids. A missing id yields null, and the calls made on that
        // view below would then throw.
        progressBar = pAAdBrowserView.findViewById(11);
        progressBar.setVisibility(View.GONE);
        
        stepCorrection = 0;
        doneButton = pAAdBrowserView.findViewById(2111);
        // Done stays disabled until the first page finishes or the block timeout passes, whichever
        // comes first.
        setDoneButtonState(false);
        backButton = pAAdBrowserView.findViewById(2121);
        forwardButton = pAAdBrowserView.findViewById(2131);
        reloadButton = pAAdBrowserView.findViewById(2141);
        setBrowserButtons(false);
        secondaryClickTracked = false;
        firstLoad = true;
        backPressed = false;
        forwardPressed = false;
        reloadPressed = false;
        
        Log.d("ad index on create : " + adIndex);
     
        webviewLayout = pAAdBrowserView.findViewById(1);
        toolBar = pAAdBrowserView.findViewById(2);

        final PAAdSingletonWebview webView = getSharedWebView();
        Debug.assertNotNull(webView, "webView"); //$NON-NLS-1$
        if (webView != null)
        {
            if (!browserMode)
            {
                webView.setWebViewClient(null);
            }
            else
            {
                webView.setWebViewClient(new PAAdBrowserClient());
            }

        }

		// Created on the main thread, so the delayed message is handled there. Message 0 is the
		// only code posted, by the send at the end of onResume.
		webViewTimer = new Handler()
		{
		    @Override
		    public void handleMessage(Message message)
		    {
		        if (message.what == 0)
		        {
		            setDoneButtonState(true);
		            super.handleMessage(message);
		        }
		    }
		};

        doneButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                doneButtonAction();

            }
        });

        backButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                backPressed = true;
                Debug.assertNotNull(webView, "webView"); //$NON-NLS-1$
                if (webView != null)
                {
                    // goBack moves one step. The button is only enabled when canGoBack's check on
                    // stepCorrection passes.
                    webView.goBack();
                }
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View view)
            {
                forwardPressed = true;
                Debug.assertNotNull(webView, "webView"); //$NON-NLS-1$
                if (webView != null)
                {
                    webView.goForward();
                }
            }
        });

        reloadButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View view)
            {

                reloadPressed = true;
                Debug.assertNotNull(webView, "webView"); //$NON-NLS-1$
                if (webView != null)
                {
                    webView.reload();
                }
            }
        });

        // Must run before the load or attach below. It detaches the WebView from any old parent
        // and records the history size that canGoBack uses.
        clearHistory();
                
        // With a URL, the WebView is attached only later, in onPageFinished in browser mode.
        // Without one, its current content is shown at once.
        if (loadUrl != null)
        {
            formatLandingUrl();
            loadLandingPage();
        }
        else
        {
        	try {
        		webviewLayout.addView(webView);
        		webView.setVisibility(View.VISIBLE);
        	} catch (Exception e) {
        		Log.d("Exception while adding webview");
        		Log.logException(e);
        	}
        }
        
        // With the default of 7, the delay is 7000 ms. If the first page finishes sooner,
        // cancelBlockTimer removes this message.
        webViewTimer.sendEmptyMessageDelayed(0, closeButtonBlockTimeout*1000);
        super.onResume();

    }
    
   
	/**
	 * Sets the WebView and toolbar weights to 80:20 in landscape and 640:85 otherwise, with the
	 * weight sum equal to their total. The toolbar therefore gets 20% of the space in landscape
	 * and 85/725, about 11.7%, in portrait.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		float webViewWeight;
		float toolBarWeight;
		
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			webViewWeight = 80F;
			toolBarWeight = 20F;
		} else {
			webViewWeight = 640F;
			toolBarWeight = 85F;
		}
		pAAdBrowserView.setWeightSum((webViewWeight + toolBarWeight));
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)webviewLayout.getLayoutParams();
		layoutParams.weight = webViewWeight;
		layoutParams = (LinearLayout.LayoutParams)toolBar.getLayoutParams();
		layoutParams.weight = toolBarWeight;
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Back is ignored, so the activity closes only through doneButtonAction, from the done button
	 * or a returning launched intent.
	 */
	@Override
    public void onBackPressed()
    {
    	return;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any return from a mail, dial or market intent closes the browser, whatever its result
        // code.
        if (requestCode == PA_SPECIAL_ACTIVITY_LAUNCH)
        {
            doneButtonAction();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Nulling the handler makes later calls do nothing; onResume creates a new handler on the next
     * visit.
     */
    private void cancelBlockTimer()
    {
        if (webViewTimer != null)
        {
            webViewTimer.removeMessages(0);
            webViewTimer = null;
        }
    }

    /**
     * Stops the close stopwatch, detaches the WebView, loaded or still loading, sends the cycle
     * statistics and then finishes.
     */
    private void doneButtonAction()
    {
    	Log.d("ad index on create : " + adIndex);
        PABannerRequestInfo bannerRequestInfo = PAAdStatisticsManager.getBannerRequestInfo(adIndex);
        if (bannerRequestInfo != null)
        {
            bannerRequestInfo.stopCloseStopWatch();
        }
        PAAdSingletonWebview webView = getSharedWebView();
        Debug.assertNotNull(webView, "webView"); //$NON-NLS-1$
        if (webView != null)
        {
            // Clearing the client first means later page events from the shared WebView no longer
            // reach this activity's PAAdBrowserClient.
            webView.setWebViewClient(null);
            webView.stopLoading();
            // Detaching the shared WebView lets the next visit add it to a new layout.
            webviewLayout.removeAllViews();
        }
        
        PAAdManager adManager = getAdManager();
        Debug.assertNotNull(adManager, "adManager"); //$NON-NLS-1$
        if (adManager != null)
        {
        	// Statistics are sent before the dismissal notice, and the activity then finishes.
        	adManager.startAsyncSendAdCycleStatistics(adIndex);
            adManager.notifyAdBrowserDismiss();
        }
        finish();
    }

    /**
     * Rewrites the dest and clkpxl values of loadUrl in place so each is fully percent-encoded.
     * Decoding first keeps text that is already encoded from being encoded twice.
     */
    private void formatLandingUrl()
    {
    	if(loadUrl.contains("dest=")){
        	String afterDestination = loadUrl.substring(loadUrl.indexOf("dest=") + 5);
        	Log.d("dest value: " + afterDestination);
        	if(afterDestination != null){
        		String decodedDestination = Uri.decode(afterDestination);
        		String encodedDestination = Uri.encode(decodedDestination);
        		if(encodedDestination != null){
        			// replace swaps every occurrence of that text in the URL, not only the one
        			// after dest=.
        			loadUrl = loadUrl.replace(afterDestination, encodedDestination);
        		}
        	}	
        }
        if(loadUrl.contains("clkpxl=")){
	        UrlQuerySanitizer parser = new UrlQuerySanitizer(loadUrl);
        	String clickPixelString = parser.getValue("clkpxl");
        	Log.d("clkpxl value: " + clickPixelString);
        	if(clickPixelString != null){
	        	UrlQuerySanitizer clickPixelParser = new UrlQuerySanitizer(clickPixelString);
	        	// Only a pixel value whose own query parses to exactly one parameter is reworked;
	        	// otherwise the URL is left as it is.
	        	if(clickPixelParser.getParameterList().size() == 1){
		        	List<UrlQuerySanitizer.ParameterValuePair> parameterList = parser.getParameterList();
		        	Log.d("Parameter List size = " + parameterList.size());
		        	int count = 0;
		        	int clickPixelParamCount = -1;
		        	String nextParam = null;
		        	Iterator<UrlQuerySanitizer.ParameterValuePair> iter = parameterList.iterator();
		        	while(iter.hasNext()){
		        		UrlQuerySanitizer.ParameterValuePair parameter = iter.next();
		        		Log.d("count = " + count + " parameter value = " + parameter.mParameter);
		        		if(parameter.mParameter.equals("clkpxl")){
		        			int clickPixelIndex = count;
		        			Log.d("click Pixel index = " + clickPixelIndex);
		        			// The parameter 4 positions after clkpxl marks where the clkpxl text
		        			// ends. With clkpxl at index 1 of 6 parameters (1 <= 1), the end is
		        			// parameter 5. If too few parameters follow, the text runs to the end
		        			// of the URL.
		        			if(clickPixelIndex <= parameterList.size() - 1 - 4){
			        			clickPixelParamCount = clickPixelIndex + 4;
			        			Log.d("next param count = " + clickPixelParamCount);
			        		}	
		        		}
		        		// clickPixelParamCount stays -1 until clkpxl is seen, so only a parameter
		        		// after clkpxl can become nextParam.
		        		if(count == clickPixelParamCount){
		        			nextParam = parameter.mParameter;
		        			Log.d("next param = " + nextParam);
		        		}
		        		count++;
		        	}
		        	String clickPixelText = null;
		        	try{
			        	if(nextParam != null){
			        		// The text runs from after clkpxl= to the first "&" plus nextParam in
			        		// the URL. If that text is missing, or occurs before clkpxl, substring
			        		// throws and the URL is left unchanged.
			        		clickPixelText = loadUrl.substring(loadUrl.indexOf("clkpxl=") + 7, loadUrl.indexOf("&"+nextParam));
			        	} else {
			        		clickPixelText = loadUrl.substring(loadUrl.indexOf("clkpxl=") + 7);
			        	}
		        	}catch(IndexOutOfBoundsException e){
		        		Log.d("Index Out of bounds for substring to be generated");
		        		Log.logException(e);
		        	}
		        	if(clickPixelText != null){
		        		String decoded = Uri.decode(clickPixelText);
		        		String encoded = Uri.encode(decoded);
		        		if(encoded != null){
		        			// The raw pixel text is replaced with its decoded-then-encoded form,
		        			// in the same way as dest.
		        			loadUrl = loadUrl.replace(clickPixelText, encoded);
		        		}
		        	}
	        	}
	        }	
        }
    }

    private void loadLandingPage()
    {
        // Setting firstLoad again makes this load the one that PAAdBrowserClient reports, even if
        // an earlier page had cleared the flag.
        firstLoad = true;
        PAAdSingletonWebview webView = getSharedWebView();
        Debug.assertNotNull(webView, "webView"); //$NON-NLS-1$
        if (webView != null)
        {
            webView.loadUrl(loadUrl);
        }
    }

    private void clearHistory()
    {

        Log.d("Clear Webview history");

        setDoneButtonState(false);
        PAAdSingletonWebview webView = getSharedWebView();
        Debug.assertNotNull(webView, "webView"); //$NON-NLS-1$
        if (webView != null)
        {
            webView.stopLoading();
            ViewGroup vg = (ViewGroup) webView.getParent();
            if (vg != null)
            {
                Log.d("Webview has parent while clearing history");
                // This empties the old parent completely, so any other children it had are removed
                // as well.
                vg.removeAllViews();
            }
            // Stays disabled until onPageFinished, in browser mode, makes it clickable again.
            webviewLayout.setClickable(false);
            webView.setClickable(false);
            webView.setEnabled(false);
            // The history is kept, and its size plus one is stored instead. With 2 old entries
            // this gives 3: on the landing page at index 2, moving back 3 steps is out of range,
            // so back is disabled; after one more link, at index 3, moving back 3 reaches index 0,
            // so back is enabled.
            stepCorrection = webView.copyBackForwardList().getSize() + 1;
            Log.d("stepCorrection = " + stepCorrection);
            PAAdStatisticsManager.setTextInLandingTemplateState("template_state", Color.WHITE);
        }
    }

    private boolean canGoBack()
    {
        int backSteps = -stepCorrection;
        Log.d("back steps = " + backSteps);
        PAAdSingletonWebview webView = getSharedWebView();
        Debug.assertNotNull(webView, "webView"); //$NON-NLS-1$
        // Checks whether moving back stepCorrection entries stays inside the list, not whether one
        // step back exists.
        return (webView != null && webView.canGoBackOrForward(backSteps));
    }

    private boolean canGoForward()
    {
        PAAdSingletonWebview webView = getSharedWebView();
        Debug.assertNotNull(webView, "webView"); //$NON-NLS-1$
        return (webView != null && webView.canGoForward());
    }

    /**
     * False disables only back and forward; reload and done are left as they are.
     */
    private void setBrowserButtons(boolean enabled)
    {
        if (enabled)
        {
            if (canGoBack())
                backButton.setEnabled(true);
            else
                backButton.setEnabled(false);

            if (canGoForward())
                forwardButton.setEnabled(true);
            else
                forwardButton.setEnabled(false);
        }
        else
        {
            backButton.setEnabled(false);

            forwardButton.setEnabled(false);
        }
    }

    private void setDoneButtonState(boolean enabled)
    {
        doneButton.setEnabled(enabled);
    }

    /**
     * Must run before the browser resumes. Each call replaces the WebView held in the shared
     * field.
     */
    public static void initSharedWebView(Context context)
    {
        sharedWebview = new PAAdSingletonWebview(context);
    }

    public static PAAdSingletonWebview getSharedWebView()
    {
        return sharedWebview;
    }

    /**
     * Comes from PALayout's static shared manager and may be null, which every caller here checks.
     */
    private PAAdManager getAdManager()
    {
        return PALayout.getSharedAdManager();
    }
}
