/*
 * Hosts one ad banner view inside a RelativeLayout and drives a PAAdManager that requests ads,
 * tracks impressions and clicks, and runs the refresh cycle. Gaining window focus or calling
 * requestAd asks the manager for an ad. setupAdFromJsonString parses the ad JSON into
 * PAAdBannerCommonData and either builds an HTML view at once or asks the manager for the image,
 * continuing in handleGetImageResponse. notifyAdSuccess attaches the new view and plays a random
 * entry animation, after which the banner is cached, the refresh timer started and the impression
 * tracked; notifyAdFailure records the failure and rolls over to the next ad. Ad links open
 * PAAdBrowser or a system activity, halting the ad cycle and telling the PAAdListener. The last
 * layout initialised is kept in a static field for getSharedAdManager.
 */
package com.zenretec.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.zenretec.ads.exceptions.CouldNotDisplayAdException;
import com.zenretec.ads.implementation.PAAdManager;
import com.zenretec.ads.implementation.banner.PAAdBannerCommonData;
import com.zenretec.ads.implementation.banner.PACustomAdView;
import com.zenretec.ads.implementation.banner.PACustomAdViewListener;
import com.zenretec.ads.implementation.banner.PAHTMLBasedAdView;
import com.zenretec.ads.implementation.banner.PAImageBasedAdView;
import com.zenretec.ads.implementation.banner.animation.PAAdAnimation;
import com.zenretec.ads.implementation.browser.PAAdBrowser;
import com.zenretec.ads.json.JSON;
import com.zenretec.ads.statistics.PAAdStatisticsManager;
import com.zenretec.ads.statistics.PABannerRequestInfo;
import com.zenretec.ads.utilities.Cast;
import com.zenretec.ads.utilities.Log;
import com.zenretec.ads.utilities.PAUtil;

import java.util.Random;

public class PALayout extends RelativeLayout implements PACustomAdViewListener, Animation.AnimationListener {
    /**
     * Upper bounds enforced in onMeasure; 0, the value init sets, means no bound.
     */
    public int maxWidth;
    public int maxHeight;
    public String gameID;
    /**
     * Assigned only in init, with this layout as its host; every public entry point dereferences
     * it.
     */
    private PAAdManager adManager;
    public PAAdListener pAAdListener;
    public PATargetingParamsListener pATargetingParamsListener;
    public PATestingParamsListener pATestingParamsListener;
    private Activity activity;
    /**
     * JSON of the ad being built or shown, also handed to saveBannerToCache; nulled before each
     * new setup so a failed setup leaves no earlier ad's JSON for handleGetImageResponse to use.
     */
    private JSON jsonResponse;
    /**
     * Parsed from jsonResponse in displayAdFromJsonString; supplies network type and id, timeouts
     * and the secondary-click flag.
     */
    private PAAdBannerCommonData commonData;
    /**
     * Points at the most recently initialised layout; getSharedAdManager reads it.
     */
    private static PALayout sharedInstance;

    //kPAAd
    private static final String kPAAdNetworkTypeBanner = "type_banner";
    /**
     * Compared with commonData.adNetworkType to choose the HTML or image path.
     */
    private static final String kPAAdNetworkTypeHtml = "type_html";

    //kPAAdResponse
    private static final String kPAAdResponseClickUrl = "click_url";
    private static final String kPAAdResponseHtmlSnippet = "html_snippet";
    private static final String kPAAdResponseImageUrl = "image_url";
    /**
     * Number of HTML sub-banners; kPAAdHtmlBasedAdViewSubBannersDefaultCount is passed as the
     * fallback when reading it.
     */
    private static final String kPAAdResponseTimeChunks = "time_chunks";

    private static final int kPAAdBannerAnimationTypeFlipFromLeft = 0;
    private static final int kPAAdBannerAnimationTypeFlipFromRight = 1;
    private static final int kPAAdBannerAnimationTypeCurlUp = 2;
    private static final int kPAAdBannerAnimationTypeCurlDown = 3;
    private static final int kPAAdBannerAnimationTypeSlideFromLeft = 4;
    private static final int kPAAdBannerAnimationTypeSlideFromRight = 5;
    private static final int kPAAdBannerAnimationTypeFadeIn = 6;
    /**
     * animateCustomAdView draws nextInt(kPAAdBannerAnimationTypesCount), which gives 0 to 6, so
     * this count must stay equal to the number of type ids for every id to be reachable and the
     * default branch to stay unused.
     */
    private static final int kPAAdBannerAnimationTypesCount = 7;

    private static final int kPAAdHtmlBasedAdViewSubBannersDefaultCount = 5;

    /**
     * The one banner view this layout owns; it is built before display but only added as a child
     * in notifyAdSuccess or resumeAdService, and set to null by cleanCustomAdView.
     */
    private PACustomAdView customAdView;
    /**
     * Entry animation currently attached to customAdView; cleanCustomAdView clears the view's
     * animation only while this is non-null.
     */
    private Animation anim;

    public void setPAAdListener(PAAdListener pAAdListener) {
        this.pAAdListener = pAAdListener;
        adManager.setPAAdListener(pAAdListener);
    }

    public String getGameID() {
        return gameID;
    }


    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public PALayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A context that does not cast to Activity is rejected, because launching PAAdBrowser
        // needs Activity.startActivityForResult.
        Activity activity = Cast.tryCast(context, Activity.class);
        if (activity == null)
            throw new IllegalArgumentException("Unable to create " + PALayout.class.getName() + ": bad activity reference");

        // The XML and plain constructors take the game id from PAUtil; only the third constructor
        // accepts one from the caller, and init rejects null either way.
        String gameID = PAUtil.getGameId(context);
        this.init(activity, gameID);
    }

    public PALayout(Context context) {
        super(context);

        Activity activity = Cast.tryCast(context, Activity.class);
        if (activity == null)
            throw new IllegalArgumentException("Unable to create " + PALayout.class.getName() + ": bad activity reference");

        String gameID = PAUtil.getGameId(context);
        this.init(activity, gameID);
    }

    public PALayout(Context context, String gameID) {
        super(context);

        Activity activity = Cast.tryCast(context, Activity.class);
        if (activity == null)
            throw new IllegalArgumentException("Unable to create " + PALayout.class.getName() + ": bad activity reference");

        this.init(activity, gameID);
    }

    @Override
    protected void onMeasure(int widthmeasurespec, int heightmeasurespec) {
        // Example: with maxWidth 320 and a parent offering 480, the width spec becomes AT_MOST
        // 320; a parent offering 300, or maxWidth 0, leaves the spec untouched. The cap replaces
        // the original mode, so an EXACTLY spec wider than the cap becomes AT_MOST.
        int width = MeasureSpec.getSize(widthmeasurespec);
        int height = MeasureSpec.getSize(heightmeasurespec);

        if (this.maxWidth > 0 && width > this.maxWidth) {
            widthmeasurespec = MeasureSpec.makeMeasureSpec(this.maxWidth, MeasureSpec.AT_MOST);
        }

        if (this.maxHeight > 0 && height > this.maxHeight) {
            heightmeasurespec = MeasureSpec.makeMeasureSpec(this.maxHeight, MeasureSpec.AT_MOST);
        }

        super.onMeasure(widthmeasurespec, heightmeasurespec);
    }

    public void onWindowFocusChanged(boolean hasWindowFocus) {
        try {
            // Any focus change drops the current banner; on losing focus the layout stays empty.
            cleanCustomAdView();
            removeAllViews();

            // On regaining focus the manager is pointed back at this layout and a fresh ad is
            // requested, so each return to the window starts a new ad. Exceptions are logged and
            // super is still called.
            if (hasWindowFocus) {
                adManager.updateReferences(this);
                adManager.adViewVisible = true;
                adManager.requestAd();
            }
        } catch (Exception e) {
            Log.logException(e, "Uncaught exception in onWindowFocusChanged callback");
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    private void init(Activity activity, String gameID) {
        if (activity == null)
            throw new IllegalArgumentException("Activity is null");

        if (gameID == null)
            throw new IllegalArgumentException("Game id is null");

        // Set before adManager is created; getSharedAdManager would return null through this
        // instance until init completes.
        sharedInstance = this;
        this.activity = activity;
        this.gameID = gameID;
        maxWidth = 0;
        maxHeight = 0;

        customAdView = null;

        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);

        adManager = new PAAdManager(this);
        adManager.adViewVisible = true;

        PAAdBrowser.initSharedWebView(activity);
    }

    public void setPATargetingListener(PATargetingParamsListener pATargetingParamListener) {
        pATargetingParamsListener = pATargetingParamListener;
        adManager.setPATargetingParamListener(pATargetingParamListener);
    }

    public void setPATestingListener(PATestingParamsListener pATestingParamsListener) {
        this.pATestingParamsListener = pATestingParamsListener;
        adManager.setPATestingParamsListener(pATestingParamsListener);
    }

    public void setPackageId(String packageID) {
        adManager.setPackageID(packageID);
    }

    public PAAdManager getAdManager() {
        return adManager;
    }


    public static PAAdManager getSharedAdManager() {
        // Null when no layout has been initialised yet.
        return sharedInstance != null ? sharedInstance.getAdManager() : null;
    }

    public void requestAd(boolean repeatRequest) {
        try {
            // Once the manager reports total failure, a request stops the service and tells the
            // listener instead of asking for an ad.
            if (adManager.totalAdFailure) {
                notifyTotalAdFailure();
            } else {
                adManager.repeatRequest = repeatRequest;

                // A halted cycle is reopened and flagged to resume, so resumeAdCycle restarts it
                // with the next banner's display time.
                if (adManager.adCycleHalted) {
                    adManager.adCycleHalted = false;
                    adManager.shouldResumeAdCycle = true;
                }

                adManager.requestAd();
            }
        } catch (Exception e) {
            Log.logException(e, "Uncaught exception when requesting the banner");
        }
    }

    public void rollOver() {
        // Same total-failure gate as requestAd; otherwise the manager moves to the next ad.
        if (adManager.totalAdFailure) {
            notifyTotalAdFailure();
        } else {
            adManager.rollOver();
        }
    }

    public void setupAdFromJsonString(JSON json) {
        // Clearing first means a null json, which throws before jsonResponse is reassigned, leaves
        // no JSON behind; every failure here, including an unknown network type, ends in
        // notifyAdFailure.
        try {
            jsonResponse = null;
            displayAdFromJsonString(json);
        } catch (Exception e) {
            Log.logException(e, "Exception occured while trying to create the banner from json");
            notifyAdFailure();
        }
    }

    private void displayAdFromJsonString(JSON json)
            throws CouldNotDisplayAdException {
        // Checking the json string.
        if (json == null)
            throw new IllegalArgumentException("Json is null");

        jsonResponse = json;

        // Example: adNetworkType "type_html" builds and displays the HTML view now, while
        // "type_banner" only starts the image fetch. A null type throws inside equals and is
        // wrapped like any parse error.
        try {
            // Creating the main ad unit data object.
            commonData = new PAAdBannerCommonData(jsonResponse);

            // Creating an ad unit from the json response.
            if (commonData.adNetworkType.equals(kPAAdNetworkTypeHtml)) {
                createAndDisplayHtmlAd();
                return;
            } else if (commonData.adNetworkType.equals(kPAAdNetworkTypeBanner)) {
                createImageBasedAd();
                return;
            }
        } catch (Exception e) {
            throw new CouldNotDisplayAdException(e);
        }

        // Reached only when the type matched neither constant.
        Log.e("Unknown ad network type " + commonData.adNetworkType);
        throw new CouldNotDisplayAdException("Unknown ad network type received from ZenreTecAd server");
    }

    /**
     * Reads html_snippet, records the network id for statistics, then replaces any current banner
     * with a PAHTMLBasedAdView.
     */
    private void createAndDisplayHtmlAd()
            throws CouldNotDisplayAdException {
        String htmlSnippet;

        try {
            htmlSnippet = jsonResponse.getString(kPAAdResponseHtmlSnippet);
            Log.d("Json html_snippet = " + htmlSnippet);
        } catch (Exception e) {
            throw new CouldNotDisplayAdException(e);
        }

        try {
            // Statistics are best effort: an error here is logged and the ad is still shown.
            PABannerRequestInfo requestInfo = PAAdStatisticsManager.getBannerRequestInfo(adManager.adIndex);
            if (requestInfo != null) requestInfo.setAdNetwork(commonData.networkId);
        } catch (Exception e) {
            Log.logError("Error while updating request info: %s", e.getMessage());
        }

        int subBannersCount = jsonResponse.getInt(kPAAdResponseTimeChunks,
                kPAAdHtmlBasedAdViewSubBannersDefaultCount);

        // Clearing the old view before creating the new one keeps at most one custom view alive
        // and lets a running entry animation be cleared.
        cleanCustomAdView();
        removeAllViews();
        customAdView = new PAHTMLBasedAdView(this.getContext(),
                this,
                htmlSnippet,
                subBannersCount,
                commonData.timeout,
                commonData.closeButtonBlockTimeout,
                commonData.needsSecondaryClicks);

        // The view is not a child yet; it is attached in notifyAdSuccess unless the ad cycle is
        // halted.
        customAdView.displayAd();
    }

    private void createImageBasedAd()
            throws CouldNotDisplayAdException {
        String imageUrl;

        try {
            imageUrl = jsonResponse.getString(kPAAdResponseImageUrl);
            Log.d("Json image_url = " + imageUrl);
        } catch (Exception e) {
            throw new CouldNotDisplayAdException(e);
        }

        // Nothing is shown here; display continues when a bitmap arrives in
        // handleGetImageResponse.
        adManager.getImageFromUrl(imageUrl);
    }

    private void displayImageBasedAd(Bitmap resultBitmap)
            throws CouldNotDisplayAdException {
        String clickUrl = jsonResponse.getString(kPAAdResponseClickUrl);
        if (clickUrl == null)
            throw new CouldNotDisplayAdException("click_url is null");

        Log.d("Image base ad click_url: " + clickUrl);

        // Getting the request info for statistics.
        try {
            PABannerRequestInfo requestInfo = PAAdStatisticsManager.getBannerRequestInfo(adManager.adIndex);
            if (requestInfo != null) requestInfo.setAdNetwork(commonData.networkId);
        } catch (Exception e) {
            Log.logError("Error while updating request info: %s", e.getMessage());
        }

        cleanCustomAdView();
        removeAllViews();
        customAdView = new PAImageBasedAdView(this.getContext(),
                this,
                clickUrl,
                resultBitmap,
                commonData.timeout,
                commonData.closeButtonBlockTimeout,
                commonData.needsSecondaryClicks);

        customAdView.displayAd();
    }

    private void startAdRefreshTimer() {
        Log.d("Ad refresh timer start");

        // -1 stands for no display time, either because no banner exists or because the view
        // returns it; in that case no refresh timer starts.
        int displayTime = -1;

        if (customAdView != null) displayTime = customAdView.getDisplayTime();

        if (displayTime != -1) {
            adManager.startRefreshTimer(displayTime);
        }
    }

    private void resumeAdCycle() {
        // Requires customAdView to be non-null, as its display time seeds the resumed cycle.
        if (adManager.shouldResumeAdCycle) {
            adManager.resumeAdCycle(customAdView.getDisplayTime());
        }
    }

    private void animateCustomAdView() {
        // Only the first banner of a cycle gets an entry animation; once adManager.adCycleStarted
        // is true the cycle is resumed instead, without the caching, timer and impression steps
        // below.
        if (!adManager.adCycleStarted) {
            // The Random lives on the manager and is created once, so later draws continue the
            // same sequence.
            if (adManager.animationRandomGenerator == null)
                adManager.animationRandomGenerator = new Random();

            int animationType = adManager.animationRandomGenerator.nextInt(kPAAdBannerAnimationTypesCount);

            Log.d("Animate custom ad view, anim object exits : " + (anim != null) + " animation type : " + animationType);

            switch (animationType) {
                case kPAAdBannerAnimationTypeFlipFromLeft: {
                    Log.d("flip from left anim selected");
                    anim = PAAdAnimation.getFlipLeftToRight();
                    anim.setAnimationListener(this);
                    customAdView.startAnimation(anim);
                }
                break;
                case kPAAdBannerAnimationTypeFlipFromRight: {
                    Log.d("flip from right anim selected");
                    anim = PAAdAnimation.getFlipRightToLeft();
                    anim.setAnimationListener(this);
                    customAdView.startAnimation(anim);
                }
                break;
                case kPAAdBannerAnimationTypeCurlUp: {
                    Log.d("curl up anim selected");
                    anim = PAAdAnimation.getViewAnimationCurlUp();
                    anim.setAnimationListener(this);
                    customAdView.startAnimation(anim);
                }
                break;
                case kPAAdBannerAnimationTypeCurlDown: {
                    Log.d("curl down anim selected");
                    anim = PAAdAnimation.getViewAnimationCurlDown();
                    anim.setAnimationListener(this);
                    customAdView.startAnimation(anim);
                }
                break;
                case kPAAdBannerAnimationTypeSlideFromLeft: {
                    Log.d("slide from left anim selected");
                    anim = PAAdAnimation.getSlideLeftToRight();
                    anim.setAnimationListener(this);
                    customAdView.startAnimation(anim);
                }
                break;
                case kPAAdBannerAnimationTypeSlideFromRight: {
                    Log.d("slide from right anim selected");
                    anim = PAAdAnimation.getSlideRightToLeft();
                    anim.setAnimationListener(this);
                    customAdView.startAnimation(anim);
                }
                break;
                case kPAAdBannerAnimationTypeFadeIn: {
                    Log.d("fade in anim selected");
                    anim = PAAdAnimation.getViewAnimationFadeIn();
                    anim.setAnimationListener(this);
                    customAdView.startAnimation(anim);
                }
                break;
                default: {
                    Log.d("Unknown animation type selected");
                    anim = null;
                }
                break;
            }

            // anim is null only after the default branch; the steps of onAnimationEnd then run
            // directly so the ad is still cached, timed and counted.
            if (anim == null) {
                Log.d("since anim is null we have to load animation end stuff");
                if (adManager.displayAdImmediately) {
                    adManager.saveBannerToCache(jsonResponse);
                }

                startAdRefreshTimer();
                adManager.trackImpression();

                Log.d("Displayed ad");
            }
        } else {
            Log.d("Ad Cycle already started");
            PAAdStatisticsManager.setTextInAdDisplayState("Ad Display Success", Color.GREEN);
            this.resumeAdCycle();
        }
    }

    public void handleGetImageResponse(Bitmap resultBitmap) {
        // A null bitmap or absent JSON counts as a display failure, which rolls over to the next
        // ad unless adManager.adTracked is set.
        if (resultBitmap == null) {
            notifyAdFailure();
            return;
        }

        try {
            if (jsonResponse != null) {
                displayImageBasedAd(resultBitmap);
            } else {
                notifyAdFailure();
            }
        } catch (Exception e) {
            Log.logException(e, "Can't display image based ad");
            notifyAdFailure();
        }
    }

    public void stopAdService() {
        // Full stop: unlike haltAdService and pauseAdService it also clears statistics and stops
        // the manager from requesting.
        removeAllViews();
        PAAdStatisticsManager.clear();
        cleanCustomAdView();

        adManager.stopRequesting();
    }

    public void haltAdService() {
        // Drops the banner view and halts the cycle; a later requestAd clears adCycleHalted when
        // the manager has set it.
        cleanCustomAdView();
        removeAllViews();
        adManager.haltAdCycle();
    }

    public void showAdBrowser() {
        // Opens the browser with no url, no close-button delay, no secondary clicks and browser
        // mode off.
        launchCustomAdBrowser(activity, null, 0, false, false);
    }

    private void cleanCustomAdView() {
        // Relies on customAdView being non-null whenever anim is; both are reset here, and
        // onAnimationEnd nulls anim on its own.
        if (anim != null) {
            customAdView.clearAnimation();
            anim = null;
        }

        if (customAdView != null) {
            customAdView.removeListener();
            customAdView = null;
        }
    }

    private void launchCustomAdBrowser(Activity sender,
                                       String url,
                                       int hideCloseButtonAfter,
                                       boolean needsSecondaryClicks,
                                       boolean isBrowserMode) {
        if (sender == null)
            throw new IllegalArgumentException("Activity is null");

        // The cycle is halted and the listener told with fromBanner true before the browser
        // starts; the result comes back to the sender under BROWSER_REQUEST_CODE.
        notifyNewActivityLaunch(true);
        // Starting the ad browser activity.
        Intent intent = new Intent(sender, PAAdBrowser.class);

        // Putting extra values into the intent.
        intent.putExtra("com.zenretec.url", url);
        intent.putExtra("com.playceplay.closeButtonBlockTimeout", hideCloseButtonAfter);
        intent.putExtra("com.playceplay.needsSecondaryClicks", needsSecondaryClicks);
        intent.putExtra("com.zenretec.isBrowserMode", isBrowserMode);
        sender.startActivityForResult(intent, PAAdBrowser.BROWSER_REQUEST_CODE);
    }


    private void launchSpecialUrl(Activity sender, String url)
            throws Exception {
        // Checking if the url starts with 'mailto:' scheme.
        if (url.startsWith("mailto:")) {
            Log.d("Handling 'mailto:' link: " + url);

            // Parsing the mail link.
            MailTo mt = MailTo.parse(url);

            // Opening a new activity.
            Intent i = PAUtil.newEmailIntent(sender, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());

            // The halt and the listener call follow startActivity, so a launch that throws, such
            // as when no app handles the intent, skips them and is logged by loadAdUrl.
            sender.startActivity(i);

            // fromBanner is false for the mail, dial and market launches.
            notifyNewActivityLaunch(false);
        }
        // Checking if the url starts with 'tel:' scheme.
        else if (url.startsWith("tel:")) {
            Log.d("Handling 'tel:' link: " + url);

            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            sender.startActivity(intent);

            notifyNewActivityLaunch(false);
        }
        // Checking if the url starts with 'market:' scheme.
        else if (url.startsWith("market:")) {
            Log.d("Handling 'market:' link: " + url);

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            sender.startActivity(i);

            notifyNewActivityLaunch(false);
        }
    }


    public void notifyTotalAdFailure() {
        // Ends ads for this layout: the service is stopped, statistics cleared and the listener
        // told the request failed.
        PAAdStatisticsManager.setTextInAdDisplayState("Total Ad Failure", Color.RED);

        // Getting the gameID.
        if (gameID == null) gameID = adManager.getGameId();

        // Stopping the ad service.
        stopAdService();

        // Notifying the listener.
        if (pAAdListener != null) {
            pAAdListener.pA_RequestAdFail();
        }
    }

    private void notifyNewActivityLaunch(boolean isAdBrowserVisible) {
        // Halting the ad cycle.
        adManager.haltAdCycle();

        // Notifying the listener.
        if (pAAdListener != null) {
            // The halt comes before the callback, so the listener sees the ad cycle already
            // stopped.
            Log.d("about to launch new activity");
            pAAdListener.pA_WillLeaveActivity(isAdBrowserVisible);
        }
    }

    public void pauseAdService() {
        // Keeps customAdView and only detaches children, so resumeAdService can reattach the same
        // banner.
        Log.d("PALayout Ad service is paused");

        // Halting the ad cycle.
        adManager.haltAdCycle();

        // Removing the child views.
        removeAllViews();
    }

    public void resumeAdService() {
        // Nothing to resume when no banner has been built or it was cleaned.
        if (adManager == null || customAdView == null) return;
        Log.d("PALayout Ad service is resumed");

        // Resuming the ad service.
        adManager.resumeAdSerivce();

        if (adManager.shouldResumeAdCycle) resumeAdCycle();

        removeAllViews();
        // Reattaching mirrors the normal success path: the listener hears success and
        // animateCustomAdView runs.
        this.addView(customAdView);
        customAdView.bringToFront();

        if (pAAdListener != null)
            pAAdListener.pA_RequestAdSuccess();

        animateCustomAdView();
    }

    public void notifyAdSuccess() {
        Log.d("Ad display success");

        // While the cycle is halted, for example during pauseAdService or after an ad link opened
        // another activity, the view is not attached; the ad is still cached, timed and counted.
        if (adManager.adCycleHalted) {
            Log.d("Ad cycle halted");

            // Setting the state of the ad display state.
            PAAdStatisticsManager.setTextInAdDisplayState("Ad Display Success", Color.GREEN);

            if (adManager.displayAdImmediately) adManager.saveBannerToCache(jsonResponse);

            startAdRefreshTimer();
            adManager.trackImpression();
        } else {

            // Otherwise the view is attached and animated; caching, the refresh timer and
            // impression tracking wait for onAnimationEnd, or run at once in animateCustomAdView
            // when no animation was picked.
            removeAllViews();
            this.addView(customAdView);
            customAdView.bringToFront();

            if (pAAdListener != null)
                pAAdListener.pA_RequestAdSuccess();

            animateCustomAdView();
        }
    }

    public void notifyAdFailure() {
        Log.d("Ad display failure");

        cleanCustomAdView();
        removeAllViews();

        // With adManager.adTracked set the failure only clears the view; otherwise it is marked on
        // the request's statistics and rollOver tries the next ad.
        if (!adManager.adTracked) {
            try {
                // Setting reporting information.
                PABannerRequestInfo requestInfo = PAAdStatisticsManager.getBannerRequestInfo(adManager.adIndex);
                if (requestInfo != null) requestInfo.setBannerFailed();

                // Setting the state of the ad display state.
                PAAdStatisticsManager.setTextInAdDisplayState("Ad Display Failure", Color.RED);
            } catch (Exception e) {
                Log.logException(e, "Error in getting reference of request info object");
                // An exception while recording skips rollOver.
                return;
            }
            this.rollOver();
        }
    }

    public void notifyAdTapped() {
        Log.d("Ad tapped");
        adManager.trackClick(true);
    }

    public void loadAdUrl(String url, int hideCloseButtonAfter, boolean needsSecondaryClicks) {
        try {
            // Example: "tel:", "mailto:" and "market:" urls go to system activities, and any other
            // url opens PAAdBrowser in browser mode with the given close-button delay. A null url
            // throws here and is only logged.
            if (url.startsWith("tel:")
                    || url.startsWith("mailto:")
                    || url.startsWith("market:")) {
                launchSpecialUrl(activity, url);
            } else {
                launchCustomAdBrowser(activity, url, hideCloseButtonAfter, needsSecondaryClicks, true);
            }
        } catch (Exception e) {
            Log.logException(e, "Unable to load URL: ", url);
        }
    }

    public void onAnimationEnd(Animation animation) {
        Log.d("Animation ended");

        // Clearing anim first keeps cleanCustomAdView from clearing a finished animation.
        anim = null;

        // Setting the state of the ad display state.
        PAAdStatisticsManager.setTextInAdDisplayState("Ad Display Success", Color.GREEN);

        // Caching, the refresh timer and the impression run only once the entry animation
        // finishes, so an ad is counted after it has fully appeared.
        if (adManager.displayAdImmediately) adManager.saveBannerToCache(jsonResponse);

        startAdRefreshTimer();
        adManager.trackImpression();

        Log.d("Displayed ad");
    }

    public void onAnimationRepeat(Animation animation) {
        Log.d("Animation repeated");
    }

    public void onAnimationStart(Animation animation) {
        Log.d("Animation started");
    }
}
