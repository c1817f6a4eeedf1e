/*
 * Runs the ad lifecycle for one layout. A first server init request sets the banner cache size,
 * the retry delay pattern, the location expiry and a saved fallback location, falling back to
 * defaults if it fails. Ads are then fetched into the cache, handed to the layout for display, and
 * rotated by a handler timer that calls rollOver. Each server call takes a RequestAdapter that
 * routes the result to a matching onX method. The public flags and commonData are state shared
 * between these paths, and stopRequesting cancels the timers and pending requests.
 */
package com.zenretec.ads.implementation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.zenretec.ads.PAAdListener;
import com.zenretec.ads.PALayout;
import com.zenretec.ads.PATargetingParamsListener;
import com.zenretec.ads.PATestingParamsListener;
import com.zenretec.ads.implementation.banner.PAAdBannerCommonData;
import com.zenretec.ads.implementation.browser.PAAdBrowser;
import com.zenretec.ads.implementation.browser.PAAdSingletonWebview;
import com.zenretec.ads.implementation.cache.PABannerCache;
import com.zenretec.ads.implementation.landing.PALandingInfo;
import com.zenretec.ads.implementation.landing.PALandingTemplateManager;
import com.zenretec.ads.implementation.location.LocationUpdateRunnable;
import com.zenretec.ads.implementation.location.PAAdLocationInfo;
import com.zenretec.ads.implementation.network.PAAdServerAPIManager;
import com.zenretec.ads.implementation.network.PATrackClickRequest;
import com.zenretec.ads.implementation.network.RequestAdapter;
import com.zenretec.ads.implementation.network.ServerAPIDataSource;
import com.zenretec.ads.implementation.network.ServerImageRequest;
import com.zenretec.ads.implementation.network.ServerJsonRequest;
import com.zenretec.ads.implementation.network.ServerRequest;
import com.zenretec.ads.json.JSON;
import com.zenretec.ads.statistics.PAAdStatisticsManager;
import com.zenretec.ads.statistics.PABannerRequestInfo;
import com.zenretec.ads.utilities.Cast;
import com.zenretec.ads.utilities.Debug;
import com.zenretec.ads.utilities.Log;
import com.zenretec.ads.utilities.PAUtil;
import com.zenretec.ads.utilities.Preferences;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.Random;

public class PAAdManager implements ServerAPIDataSource {
	private static final int DEFAULT_AD_CACHE_SIZE = 3;
	
	/**
	 * Keys read from the init response JSON; the location keys are also used as keys in the shared
	 * preferences that hold the fallback location.
	 */
	private static final String KEY_AD_CACHE_SIZE = "ad_cache_size";
	
	private static final String KEY_AD_RETRY_TIMEOUT_PATTERN = "ad_request_timeout_pattern";
	// time given in seconds
	private static final String DEFAULT_AD_RETRY_TIMEOUT_PATTERN = "5.0 5.0 5.0 5.0 5.0";
	private static final float DEFAULT_RETRY_TIMEOUT = 5.0f;
	
	private static final String KEY_LOCATION_EXPIRY = "location_expiry_interval";
	private static final String KEY_LOCATION_INFO_JSON = "location";
	private static final String KEY_FALLBACK_LOCATION_INFO = "fallback_locationInfo";
	private static final String KEY_GEO_TIMESTAMP = "geo_timestamp";
	/**
	 * Location expiry in seconds; it is multiplied by 1000 wherever it becomes
	 * locationExpiryInterval.
	 */
	private static final int DEFAULT_LOCATION_INTERVAL_EXPIRY = 600;
	
	protected PAAdServerAPIManager serverManager;
	/**
	 * One entry per allowed retry, each a delay in seconds; null until init finishes one way or
	 * the other.
	 */
	private String[] retryTimeoutPatternData;
	private String packageId;
	/**
	 * Milliseconds, used both for the location updater interval and as the expiry stored with the
	 * fallback location.
	 */
	public long locationExpiryInterval;

	private PALayout pALayout;
	private PAAdListener pAAdListener;
	private PATargetingParamsListener pATargetingParamsListener;
	private PATestingParamsListener pATestingParamsListener;
	private LocationUpdateRunnable locationUpdater;
    private PAAdLocationInfo pAAdLocationInfo; // fallback geolocation data
	private Map<String, Object> pATargetingParamCache;
	private Map<String, Object> pATestingParamCache;
	private PALandingTemplateManager pALandingTemplateManager;
	private Bitmap ad_image;
	
	public boolean repeatRequest;
	public boolean displayAdImmediately;
	public boolean adViewVisible;
	protected boolean initRequestFinished;
	public boolean totalAdFailure;
	public boolean shouldResumeAdCycle;
	public boolean adTracked;
	public boolean adCycleStarted;
	public boolean adCycleHalted;
	/**
	 * Starts at -1 and is incremented before an ad is shown straight from a response or when
	 * rollOver leaves a cached banner, so the first ad shown gets index 0.
	 */
	public int adIndex;
	public Random animationRandomGenerator;
	
	private int retryCount;
	private Handler adRefreshTimer;
	private Handler retryTimer;
	/**
	 * Parsed from the banner currently on display; startRefreshTimer sets it, and the click,
	 * impression, landing and statistics calls do nothing without it.
	 */
	private PAAdBannerCommonData commonData;
	
	/**
	 * Null until the init request finishes, because only the init response gives the cache size.
	 */
	private PABannerCache pABannerCache;
	
	/**
	 * Throws IllegalArgumentException on a null layout, since getContext and the display calls go
	 * through it.
	 */
	public PAAdManager(PALayout paLayout){
		if (paLayout == null) {
			throw new IllegalArgumentException("paLayout is null");
		}
		pALayout = paLayout;
		adIndex = -1;
		serverManager = new PAAdServerAPIManager(this);
		pALandingTemplateManager = new PALandingTemplateManager(this);
		adViewVisible = true;
		// Until init finishes, this holds the default of 600 seconds, in milliseconds as
		// setupInitParams stores it.
		locationExpiryInterval = DEFAULT_LOCATION_INTERVAL_EXPIRY * 1000L;

		// setup location services
		locationUpdater = new LocationUpdateRunnable(paLayout.getContext(),
				                                     locationExpiryInterval);
		// Starts location updates at once, using the default interval until setupInitParams
		// supplies the server value.
		locationUpdater.run();

		totalAdFailure = false;
		initRequestFinished = false;
		animationRandomGenerator = new Random();
		
		// updateReferences goes through removeReferences, which clears adViewVisible again, so the
		// flag is false when the constructor returns until something sets it.
		updateReferences(paLayout);
		resetAdCycle();
		initRefreshTimer();
	}
	
	private void initRefreshTimer(){
		// A Handler built with no looper argument binds to the calling thread's looper, so this
		// must be created on a thread that has one. Message 0 is the only one that triggers
		// rollOver, and cancelRefreshTimer removes exactly that message.
		adRefreshTimer = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					rollOver();
				}
				super.handleMessage(msg);
			}
		};
	}
	
	public void setPATargetingParamListener(PATargetingParamsListener listener){
		pATargetingParamsListener = listener;
	}
	
	public void setPATestingParamsListener(PATestingParamsListener listener){
		pATestingParamsListener = listener;
	}
	
	public void setPAAdListener(PAAdListener listener){
		pAAdListener = listener;
	}
	
	public String getBaseUrl(){
		return serverManager.getBaseUrl();
	}
	
	public void setPackageID(String packageId){
		this.packageId = packageId;
	}
	
	/**
	 * Reads both param listeners from the layout's fields, so a layout with none set clears the
	 * listeners held here.
	 */
	public void updateReferences(PALayout paLayout){
		removeReferences();
		pALayout = paLayout;
		if (paLayout != null) {
			setPATargetingParamListener(paLayout.pATargetingParamsListener);
			setPATestingParamsListener(paLayout.pATestingParamsListener);
		}
	}
	
	protected void removeReferences(){
		adViewVisible = false;
	}
	
	private PAAdManager(){	}


	private void initBannerCache(int cacheSize) {
		Log.d("Banner cache created: " + cacheSize);
		
		pABannerCache = new PABannerCache(cacheSize);	
	}
	
	public void notifyAdBrowserDismiss(){
		Log.d("PAAdManager Notify ad browser dismiss");
		// Clearing the halt lets startRefreshTimer schedule its rollOver again;
		// shouldResumeAdCycle marks that the cycle is waiting for a resume.
		adCycleHalted = false;
		shouldResumeAdCycle = true;
		if (pAAdListener != null) {
			pAAdListener.pA_WillDismissAdBrowser();
		}
	}
	
	public void resumeAdSerivce(){
		Log.d("PAAdManager resumeAdSerivce");
		adCycleHalted = false;
		shouldResumeAdCycle = true;
	}
	
	/**
	 * Responsible for creating the retry timeout intervals for
	 * an ad request.
	 * @param retryTimeoutPattern The retry interval timeout pattern,
	 * a space-separated list of timeouts in seconds.
	 */
	private void initRetryTimeoutPatternData(String retryTimeoutPattern){	
		// Splits on single spaces, so "5.0 5.0 5.0" gives three entries and three retries; a
		// doubled space yields an empty entry, which fails parsing in scheduleRetry and falls back
		// to the default delay.
		retryTimeoutPatternData = retryTimeoutPattern.split(" ");
	}

	private void initLocationInfo(JSON json, long expiry) {
		if (json == null)
			throw new IllegalArgumentException("Json is null");

		String timestamp = PAUtil.getTimestampInRFC339Format();
		// The location is written to preferences before the in-memory copy is made, so a later
		// start that fails init can load it through getSavedLocationInfo.
		this.saveLocationInfo(json.toString(), timestamp, expiry);
		this.pAAdLocationInfo = new PAAdLocationInfo(json, timestamp, expiry);
	}

	private void resetLocationInfo() {
		this.pAAdLocationInfo = null;
	}
	
	/**
	 * The first call only starts init; when init finishes it calls requestAd again, and that
	 * second pass reaches the display branch.
	 */
	public void requestAd(){
		if (!initRequestFinished) {
			startInitRequest();
		} else {
			// When ads are not repeated automatically, an ad whose impression is already tracked
			// is rolled past first, so each call shows the next cached banner instead of the same
			// one.
			if (!(repeatRequest) && (adTracked) && (!(adCycleHalted))) {
				rollOver();
			}
			displayBannerFromCache();
		}	
	}

	private void startInitRequest() {
		Log.d("Init request started");
		// Both callbacks end in initRequestFinished, so the cache and retry pattern exist before
		// requestAd runs again, whether the response parsed, threw, or the request failed.
		serverManager.asyncInitRequest(new RequestAdapter() {
			@Override
			public void onRequestFinish(ServerRequest request) {
				try {
					ServerJsonRequest jsonRequest = (ServerJsonRequest) request;
					JSON json = jsonRequest.getJsonResponse();
					// Any exception from the cast or from setupInitParams drops to the defaults;
					// setupInitParams may already have created the cache by then, and the defaults
					// replace it.
					setupInitParams(json);
				} catch (Exception e) {
					// Exception while parsing init response
					Log.logException(e, "Unable to get init request data. Using defaults...");
					setupInitDefaults();
				}

				initRequestFinished();
			}

			@Override
			public void onRequestFailed(ServerRequest request,
					Exception exception) {
				// Init request failed
				setupInitDefaults();
				initRequestFinished();
			}

			private void initRequestFinished() {
				initRequestFinished = true;
				requestAd();
			}
		});
	}

	private void startServerAdRequest(){
		Log.d("Request ad from the server");
		serverManager.asyncRequestAd(new RequestAdapter() {
			public void onRequestFinish(ServerRequest request) {
				onGetAdRequestFinish(request);
			};
			
			@Override
			public void onRequestFailed(ServerRequest request,
					Exception exception) {
				onGetAdRequestFailure(request, exception);
			}
		}
		);
	}
	
	public void startRefreshTimer(int displayTime){
		// if adCycleStarted is true, it means that some other
		// request has already initiated the cycle
		try {
			// A second call while a cycle runs is ignored, so only one rollOver is ever pending
			// from this path.
			if (!adCycleStarted){
				// starting the refresh timer
				Log.d("Starting ad refresh timer");
				commonData = null;
				
				JSON jsonResponse = null;
				if (pABannerCache != null) {
					// The banner at the front of the cache is the one being displayed; its JSON
					// becomes commonData for tracking and the landing page.
					jsonResponse = pABannerCache.getAdFromCache();
				}
				
				if (jsonResponse != null ){
					commonData = new PAAdBannerCommonData(jsonResponse);
					// start the landing page template here
					startLandingTemplateTask();
					// A banner made it to display, so the retry budget starts over for the next
					// failure run.
					retryCount = 0;
					// Seconds to milliseconds, e.g. a displayTime of 30 schedules rollOver 30000
					// ms later.
					long delay = displayTime * 1000;
					if (adRefreshTimer == null) {
						Log.d("refresh timer is null in start refresh timer");
						initRefreshTimer();
					}
					// While halted the cycle still counts as started, but no rollOver is queued;
					// resumeAdCycle queues it later.
					if (adRefreshTimer != null&& (!adCycleHalted)){
						adRefreshTimer.sendEmptyMessageDelayed(0,delay);
					}	
					adCycleStarted = true;
				}
				PAAdStatisticsManager.setTextInPageState("Landing Page Status", Color.WHITE);
				// Prefetches into the cache while the current banner is on screen;
				// saveNewBannerToCache keeps requesting until the cache is full when repeatRequest
				// is set.
				if (pABannerCache.canAddBanner()){
					startNewAdRequest();
				}
			}
		} catch (Exception e) {
			// Any exception in this method is reported to the layout as a single ad failure,
			// without touching the retry count.
			Log.logException(e, "Error while trying to start referesh time");
			notifyAdFailure();
		}
	}
	
	public void startAsyncSendAdCycleStatistics(int adIndex){
		Log.d("In PAAdManager startAsyncSendAdCycleStatistics()");
		// Statistics go out only when the statistics manager has a record for this index and a
		// banner is current.
		PABannerRequestInfo requestInfo = PAAdStatisticsManager.getBannerRequestInfo(adIndex);
		if (requestInfo != null) {
			if (commonData != null) {
				serverManager.asyncSendAdCycleStatistics(commonData, requestInfo, new RequestAdapter() {
					@Override
					public void onRequestFinish(ServerRequest request) {
						onAdCycleStatisticsRequestFinish(request);
					}

					public void onRequestFailed(
							ServerRequest request,
							Exception exception) {
						onAdCycleStatisticsRequestFailure(request, exception);					
					}
				});
			} else{
				Log.d("CommonData in startAdCycleStatistics request is null");
			}
		}
	}
	
	private void startLandingTemplateTask(){
		// stopRequesting drops the template manager, so it is rebuilt here on demand.
		if(pALandingTemplateManager == null){
			pALandingTemplateManager = new PALandingTemplateManager(this);
		}
		if(commonData != null){			
			// A template is fetched from the server only when the current banner needs landing
			// info; otherwise any landing info already available is loaded into the shared webview
			// at once.
			if(pALandingTemplateManager.needsLandingInfo(commonData)){
				Log.d("LandingTemplate task started");
				Log.d("Starting Landing async Task");
				PAAdStatisticsManager
						.setTextInLandingTemplateState(
								"Template Request Started", Color.YELLOW);
				serverManager.asyncGetLandingTemplate(commonData, new RequestAdapter() {
					@Override
					public void onRequestFinish(ServerRequest request) {
						onGetLandingTemplateRequestFinish(request);
					}
					
					@Override
					public void onRequestFailed(
							ServerRequest request,
							Exception exception){
						onGetLandingTemplateRequestFailure(request, exception);
					}
				});
			} else{
				loadLandingInfoInWebview();
			}
		} else{
			Log.d("Commondata for track impression is null");
		}
	}
	
	private void cancelRefreshTimer(){
		if (adRefreshTimer != null){
			adRefreshTimer.removeMessages(0);
		}
	}
	
	/**
	 * The cycle stays marked as started, so startRefreshTimer will not schedule another rollOver
	 * until rollOver or stopRequesting resets the flags.
	 */
	public void haltAdCycle(){
		cancelRefreshTimer();
		adCycleHalted = true;
	}

	public void resumeAdCycle(int displayTime){
		Log.d("resuming ad cycle.. display time is : " + displayTime);
		// stopRequesting nulls the timer, so resuming after a stop builds a new handler on the
		// calling thread.
		if (adRefreshTimer == null) {
			Log.d("refresh timer is null");
			initRefreshTimer();
		}
		long delay = displayTime * 1000;
		adRefreshTimer.sendEmptyMessageDelayed(0, delay);
		adCycleHalted = false;
		shouldResumeAdCycle = false;
	}
	
	public void getImageFromUrl(String imageURL){
		Log.d("getImageFromUrl()");
		// The bitmap is kept until resetAdCycle clears it, so the same cycle asks the server for
		// the image only once.
		if (ad_image != null) {
			setImageInLayout(ad_image);
		} else {
			serverManager.asyncGetImage(imageURL, new RequestAdapter() {
				@Override
				public void onRequestFinish(ServerRequest request) {
					ServerImageRequest imageRequest = Cast.tryStrictCast(request, ServerImageRequest.class);
					if (imageRequest != null) {
						onGetImageRequestFinish(imageRequest.getBitmap());
					} else {
						// A result that is not an image request counts as a failed download.
						onGetImageRequestFailure();
					}
				}

				@Override
				public void onRequestFailed(
						ServerRequest request,
						Exception exception) {
					onGetImageRequestFailure();
				}
			});
		}
	}
	
	public PALandingInfo getLandingInfo(){
		if (pALandingTemplateManager != null && commonData != null) {
			return pALandingTemplateManager.getLandingInfo(commonData);
		}
		return null;
	}
	
	public String getResponseData(){
		JSON jsonResponse = null;
		if (pABannerCache != null) {
			jsonResponse = pABannerCache.getAdFromCache();
		}
		
		return jsonResponse != null ? jsonResponse.toString() : null;
	}
	
	/**
	 * Every click is sent to the server, but only primary clicks are counted in the statistics, in
	 * both the success and failure callbacks.
	 */
	public void trackClick(boolean isPrinaryClick){
		Log.d("trackClick() : is primary = " + isPrinaryClick);
		if (commonData != null) {
			serverManager.asyncTrackClick(commonData, isPrinaryClick, new RequestAdapter() {
				@Override
				public void onRequestFinish(ServerRequest request) {
					PATrackClickRequest clickRequest = Cast.tryStrictCast(request, PATrackClickRequest.class);
					if (clickRequest != null) {
						onTrackClickRequestFinish(clickRequest);
					}
				}

				@Override
				public void onRequestFailed(
						ServerRequest request,
						Exception exception){
					PATrackClickRequest clickRequest = Cast.tryStrictCast(request, PATrackClickRequest.class);
					if (clickRequest != null) {
						onTrackClickRequestFailure(clickRequest, exception);
					}
				}
			});
		} else {
			Log.d("Commondata for track click is null");
		}
	}
	
	public void trackImpression(){
		// Sends at most one successful impression per cycle; adTracked is set only in the success
		// callback, so a failed attempt lets a later call try again.
		if (!(adTracked)) {
			Log.d("trackImpression()");
			if (commonData != null) {
				serverManager.asyncTrackImpression(commonData, new RequestAdapter() {
					@Override
					public void onRequestFinish(ServerRequest request) {
						onTrackImpressionRequestFinish(request);
					}

					@Override
					public void onRequestFailed(
							ServerRequest request,
							Exception exception){
						onTrackImpressionRequestFailure(request, exception);
					}
				});
			} else {
				Log.d("Commondata for track impression is null");
			}
		}
	}
	
	public void rollOver(){
		Log.d("PAAdmanager.rollOver()");
		if (pABannerCache != null){
			// Cancelling first keeps a manual rollOver from being followed by the timer's own one.
			cancelRefreshTimer();
			// The index advances only when there was a banner to move past, e.g. rolling an empty
			// cache leaves adIndex unchanged.
			if (pABannerCache.hasBanner()) {
				adIndex++;
			}
			pABannerCache.rollOverCache();
			// Clears adCycleStarted, so the next startRefreshTimer call can begin a new cycle for
			// the banner now at the front.
			resetAdCycle();
			// With automatic repeat and a visible view the next banner goes up at once; otherwise
			// it waits for requestAd.
			if (repeatRequest && adViewVisible){
				displayBannerFromCache();
			}
		}  else{
			Log.d("Cache is not initialized");
		}
	}
	
	private void resetAdCycle(){
		adTracked = false;
		ad_image = null;
		adCycleStarted = false;
		adCycleHalted = false;
		shouldResumeAdCycle = false;
	}
	
	private void retryAdRequestForError(Exception exception){
		Log.d("Retry count = " + retryCount);
		// With the default five-entry pattern, the first five failures schedule retries with
		// retryCount 0 to 4, and the sixth consecutive failure resets the count and reports total
		// failure.
		if(retryCount == retryTimeoutPatternData.length){
			retryCount = 0;
			notifyTotalAdFailure();
		} else {
			// scheduleRetry reads the delay for the current count before it is incremented, e.g.
			// the first failure uses pattern entry 0, a 5 second wait.
			scheduleRetry(shouldHaveDelayForError(exception));
			retryCount++;
		}
	}

	private void scheduleRetry(boolean hasDelay){
		if (hasDelay) {
			float delay = DEFAULT_RETRY_TIMEOUT;
			try {
				// retryCount stays below the pattern length here, because retryAdRequestForError
				// stops at the length before calling this.
				String timeout = retryTimeoutPatternData[retryCount];
				delay = Float.parseFloat(timeout);
			} catch (NumberFormatException e) {
				Log.d("Retry pattern value not of float format");
				Log.logException(e);
			}
			scheduledRetry(delay);
		} else {
			startNewAdRequest();
		}
	}
	
	/** Determines if a retry action should have a delay based on the exception
	 * it was given.
	 * @param exception The <code>exception</code> that was caught during 
	 * a failed request attempt
	 * @return <code>true</code> if the request should retry with a delay;
	 * <code>false</code> if it should retry immediately.
	 */
	private boolean shouldHaveDelayForError(Exception exception){
		// Every error takes the delayed branch of scheduleRetry.
		return true;
	}
	
	private void scheduledRetry(float delay){
		
		Log.d("Scheduled retry with delay : " + delay);
		// Seconds to milliseconds, e.g. a pattern entry of "2.5" gives 2500 ms.
		long delayMillis = (long)(1000.0*delay);
		// The handler is built on the calling thread's looper, so a retry must be scheduled from a
		// thread that has one. Each retry gets its own handler; stopRequesting cancels the pending
		// one.
		retryTimer = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					startNewAdRequest();
				}
				super.handleMessage(msg);
			}
		}; 
		
		retryTimer.sendEmptyMessageDelayed(0, delayMillis);
	}
	
	private void startNewAdRequest(){
		PAAdStatisticsManager.setTextInAdDisplayState(
				"Started New Ad Request", Color.YELLOW);
		startServerAdRequest();
	}

	private void saveNewBannerToCache(JSON jsonBanner){
		// Calls addNewBannerToCache directly, so this needs init to have created the cache first.
		pABannerCache.addNewBannerToCache(jsonBanner);
		
		// When a response is awaited for immediate display, no prefetch is chained, so only one
		// request feeds that display.
		if (repeatRequest && pABannerCache.canAddBanner() && !displayAdImmediately){
			startNewAdRequest();
		}
	}

    public void saveBannerToCache(JSON banner) {
        saveNewBannerToCache(banner);
        // Cleared after saving, so the caching path in saveNewBannerToCache still sees the flag's
        // previous value.
        displayAdImmediately = false;
    }
	
	private void displayBannerFromCache(){
		Debug.assertion(pABannerCache != null ,
				"pABannerCache is null");
		
		JSON jsonResponse = null;
		if (pABannerCache != null) {
			jsonResponse = pABannerCache.getAdFromCache();
		}
			
		if (jsonResponse != null){
			Log.d("Displaying ad from cache");
			PAAdStatisticsManager.setTextInAdDisplayState(
					"Displaying Banner from cache", Color.YELLOW);
			displayAdFromResponse(jsonResponse);
		} else {
			Log.d("Starting new ad request");
			// With the cache empty, the next successful response goes straight to the layout
			// instead of into the cache.
			displayAdImmediately = true;
			startNewAdRequest();
		}
	}
	
	private void displayAdFromResponse(JSON jsonResponse) {
		Log.d("Create ad from Json response: " + jsonResponse);
		pALayout.setupAdFromJsonString(jsonResponse);
	}

	private void setupInitDefaults() {
		// Defaults are a cache of 3 banners and five retries of 5 seconds each.
		initBannerCache(DEFAULT_AD_CACHE_SIZE);
		initRetryTimeoutPatternData(DEFAULT_AD_RETRY_TIMEOUT_PATTERN);
		// Without an init response the last location saved by initLocationInfo becomes the
		// fallback, or null if none was saved.
		this.pAAdLocationInfo = getSavedLocationInfo();
	}

	private void saveLocationInfo(String locationInfo, String time, long expiry) {
		Preferences sharedPrefs = Preferences.open(getContext(), "ZenreTecAds");
		sharedPrefs.putString(KEY_FALLBACK_LOCATION_INFO, locationInfo);
		sharedPrefs.putString(KEY_GEO_TIMESTAMP, time);
		sharedPrefs.putLong(KEY_LOCATION_EXPIRY, expiry);
		sharedPrefs.save();
	}

	private PAAdLocationInfo getSavedLocationInfo() {
		PAAdLocationInfo info = null;

        Preferences sharedPrefs = Preferences.open(getContext(), "ZenreTecAds");
		String locationInfo = sharedPrefs.getString(KEY_FALLBACK_LOCATION_INFO);
		String time = sharedPrefs.getString(KEY_GEO_TIMESTAMP);
		// The stored string is parsed below; a parse failure is logged and leaves the result null.
		long expiry = sharedPrefs.getLong(KEY_LOCATION_EXPIRY, DEFAULT_LOCATION_INTERVAL_EXPIRY);
		if (locationInfo != null) {
            try {
                // populate the PAAdLocationInfo fields
                JSON json = JSON.parse(locationInfo);
		        info = new PAAdLocationInfo(json, time, expiry);
            } catch (Exception e) {
                Log.logException(e, "Unable to load saved location info");
            }
		} else {
			Log.d("No save location info found");
		}

		return info;
	}

	private void setupInitParams(JSON json) {
		// Each value falls back to its default when the key is absent, e.g. a response without
		// ad_cache_size still gets a cache of 3.
		int cacheSize = json.getInt(KEY_AD_CACHE_SIZE, DEFAULT_AD_CACHE_SIZE);
		initBannerCache(cacheSize);

		String retryPattern = json.getString(KEY_AD_RETRY_TIMEOUT_PATTERN, DEFAULT_AD_RETRY_TIMEOUT_PATTERN);
		initRetryTimeoutPatternData(retryPattern);

		// The server gives seconds, e.g. 300 becomes 300000 ms, and the running location updater
		// is told the new interval.
		locationExpiryInterval = json.getInt(KEY_LOCATION_EXPIRY, DEFAULT_LOCATION_INTERVAL_EXPIRY) * 1000L;
		Log.d("location expiry value in init response is " + locationExpiryInterval + " milliseconds");
		if (locationUpdater != null) {
			locationUpdater.setLocationUpdateInterval(locationExpiryInterval);
		}

		// setup the location info fallback
		JSON initLocation = json.getJSON(KEY_LOCATION_INFO_JSON);
		// A response without a location object clears the fallback instead of keeping an older
		// one.
		if (initLocation != null) {
			initLocationInfo(initLocation, locationExpiryInterval);
		} else {
			resetLocationInfo();
		}
	}

	private void onGetAdRequestFinish(ServerRequest request) {
		// Responses that are not JSON requests are dropped without a retry or failure notice.
		ServerJsonRequest jsonRequest = Cast.tryStrictCast(request, ServerJsonRequest.class);
		if (jsonRequest != null) {
			PAAdStatisticsManager.setTextInAdDisplayState("Ad Request Success", Color.GREEN);
			JSON jsonResponse = jsonRequest.getJsonResponse();
			if (displayAdImmediately) {
				// A response shown straight away is never cached, so the index moves here instead
				// of in rollOver.
				adIndex++;
				displayAdFromResponse(jsonResponse);
			} else {
				saveNewBannerToCache(jsonResponse);
			}
		}
	}

	private void onGetAdRequestFailure(ServerRequest request, Exception exception) {
		// HTTP 204 means the server had no ad; it does not use up a retry. If the layout is
		// waiting to show something, that is a total failure, otherwise a fresh request goes out
		// at once.
		if (request.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT){
			if (displayAdImmediately) {
				Log.d("Notify total ad failure since ad was supposed to be displayed immediately");
				notifyTotalAdFailure();
			} else {
				Log.d("Start new request immediately as there was no content");
				startNewAdRequest();
			}
		} else {
			PAAdStatisticsManager.setTextInAdDisplayState("Ad Request Failed..Retrying",Color.YELLOW);
			retryAdRequestForError(exception);
		}
	}

	private void notifyTotalAdFailure() {
		pALayout.notifyTotalAdFailure();
		// totalAdFailure stays set; nothing in this class clears it.
		totalAdFailure = true;	
	}
	private void notifyAdFailure() {
		pALayout.notifyAdFailure();
	}

	private void loadLandingInfoInWebview() {
		Log.d("Load landing info if needed");
		PALandingInfo landingInfo = getLandingInfo();
		// The current banner's raw JSON is passed along with the landing info to the shared
		// webview.
		String responseBodyContent = getResponseData();
		if (landingInfo != null) {
			PAAdStatisticsManager.setTextInLandingTemplateState(
					"Template Loading Started", Color.YELLOW);
			PAAdSingletonWebview sharedWebview = getSharedWebView();
			// If the browser has no shared webview, the template is not loaded and nothing is
			// reported.
			if (sharedWebview != null) {
				sharedWebview.loadLandingPageTemplate(
						landingInfo, responseBodyContent);
			}
		} else {
			PAAdStatisticsManager.setTextInLandingTemplateState(
					"No Template required", Color.WHITE);
			Log.d("Landing info not required");
		}
	}

	private void onGetImageRequestFinish(Bitmap image) {
		ad_image = image;
		setImageInLayout(image);
	}

	private void onGetImageRequestFailure() {
		notifyAdFailure();
	}

	private void setImageInLayout(Bitmap image) {
		pALayout.handleGetImageResponse(image);
	}

	private void onTrackImpressionRequestFinish(ServerRequest request) {
		Log.d("impression success");
		PAAdStatisticsManager.addImpressionSuccess();
		adTracked = true;
	}

	private void onTrackImpressionRequestFailure(ServerRequest request, Exception exception) {
		Log.d("impression failure");
		PAAdStatisticsManager.addImpressionFailed();
	}

	public void onTrackClickRequestFinish(PATrackClickRequest request) {
		boolean isPrimary = request.isPrimaryClick();
		Log.d("click success");
		if (isPrimary) {
			Log.d("primary click success added");
			PAAdStatisticsManager.addClickSuccess();
		}
	}

	private void onTrackClickRequestFailure(PATrackClickRequest request, Exception exception) {
		boolean isPrimary = request.isPrimaryClick();
		Log.d("click failure");
		if (isPrimary) {
			Log.d("primary click failure added");
			PAAdStatisticsManager.addClickFailed();
		}
	}

	private void onGetLandingTemplateRequestFinish(ServerRequest request) {
		JSON jsonResponse = null;
		try {
			// The template is built only while a banner is still current and commonData exists;
			// any exception while building or loading it is only logged.
			if (pABannerCache != null) {
				jsonResponse = pABannerCache.getAdFromCache();
			}
			
			if (jsonResponse != null) {
				if (pALandingTemplateManager == null) {
					pALandingTemplateManager  = new PALandingTemplateManager(this);
				}
				if (commonData != null) {
					pALandingTemplateManager.createLandingPageTemplate(request, jsonResponse, commonData);
					loadLandingInfoInWebview();
				}
			}
		} catch (Exception e) {
			Log.logException(e, "Unable to load landing template");
		}
	}

	private void onGetLandingTemplateRequestFailure(ServerRequest request, Exception exception) {
		Log.d("Error in LandingPageTemplate Task");
		PAAdStatisticsManager
				.setTextInLandingTemplateState(
						"Template Request Failed", Color.RED);	
	}

	private void onAdCycleStatisticsRequestFinish(ServerRequest request) {
		Log.d("Success in Ad Cycle Statistics Task");
	}

	private void onAdCycleStatisticsRequestFailure(ServerRequest request, Exception exception) {
		Log.d("Error in Ad Cycle Statistics Task");
	}


    /**
	 * Stops the process of requesting ads from the server
	 * including the call for <code>init</code>, requesting
	 * an ad, and the call for the landing page template.
	 */
	public synchronized void stopRequesting(){
		Log.d("Ad manager stopped requesting ads");
		// Location updates stop here; getLocation creates a new updater if location is asked for
		// again.
		if(locationUpdater != null){
			locationUpdater.stopUpdating();
			locationUpdater = null;
		}

		packageId = null;
		pATargetingParamCache = null;
		pATestingParamCache = null;
		// Both pending handler messages are removed before the refresh handler is dropped, so no
		// rollOver or retry fires after the stop.
		cancelRefreshTimer();
		if (retryTimer != null) {
			retryTimer.removeMessages(0);
		}
		// Dropping the handler forces startRefreshTimer or resumeAdCycle to build a new one, which
		// then binds to the thread that restarts the cycle.
		adRefreshTimer = null;
		resetAdCycle();
		animationRandomGenerator = null;
		// Ends the in-flight init, ad and template requests through the server manager.
		serverManager.stopAll();
		if(pALandingTemplateManager != null){
			pALandingTemplateManager = null;
		}
	}

	private PAAdSingletonWebview getSharedWebView() {
		return PAAdBrowser.getSharedWebView();
	}

	public Context getContext() {
		return pALayout.getContext();
	}

	/**
	 * Gets the game ID which identifies the app
	 * on the ad server.
	 * @return the game ID as a <code>String</code>
	 */
	public String getGameId () {
		return pALayout.getGameID();
	}

	/**
	 * Returns the application's package identifier.
	 *
	 * @return package ID as a <code>String</code>.
	 */
	public String getPackageID(){
		return packageId;
	}

	/** Gets the user's location.
	 *
	 * @return The <code>Location</code> value of the user - latitude and
	 * longitude.
	 */
	public Location getLocation() {
		// Rebuilt lazily after stopRequesting, using the interval last set by init or the default.
		if (locationUpdater == null) {
			locationUpdater = new LocationUpdateRunnable(getContext(),
					                                     locationExpiryInterval);
			locationUpdater.run();
		}
		return locationUpdater.getLocation();
	}

	public int getBannerWidth() {
		return pALayout.getMaxWidth();
	}

	public int getBannerHeight() {
		return pALayout.getMaxHeight();
	}

	public PAAdLocationInfo getLocationInfo() {
		return pAAdLocationInfo;
	}

	public Map<String, Object> getTargetParams() {
		if (pATargetingParamsListener != null) {
			// The listener is asked again on each call; without a listener the last fetched map is
			// returned, which stopRequesting clears to null.
			pATargetingParamCache = pATargetingParamsListener.targetingParams();
		}
		return pATargetingParamCache;
	}

	public Map<String, Object> getTestingParams() {
		// Same caching rule as getTargetParams, applied to the testing parameters.
		if (pATestingParamsListener != null) {
			pATestingParamCache = pATestingParamsListener.testingParams();
		}
		return pATestingParamCache;
	}
}
