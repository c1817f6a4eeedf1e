/*
 * Creates and tracks every server request the ad code sends. Each async method builds one request
 * type against the base URL, attaches the caller's listener and hands it to enqueueRequest.
 * enqueueRequest records the request in the pending list, adds the shared device, app, location,
 * size and targeting parameters read from the ServerAPIDataSource, then starts it. Image requests
 * take a full URL and skip the shared parameters. The pending list is guarded by this object's
 * lock; removeRequest drops one entry and stopAll stops and forgets them all.
 */
package com.zenretec.ads.implementation.network;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.zenretec.ads.implementation.banner.PAAdBannerCommonData;
import com.zenretec.ads.implementation.location.PAAdLocationInfo;
import com.zenretec.ads.statistics.PABannerRequestInfo;
import com.zenretec.ads.utilities.Log;
import com.zenretec.ads.utilities.PAAdProperties;
import com.zenretec.ads.utilities.PAUniqueIdentifier;
import com.zenretec.ads.utilities.PAUtil;
import com.zenretec.ads.utilities.WebUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PAAdServerAPIManager {

    // Default server address.
    private static final String kPAAdSDKDefaultBaseUrl      = "https://ads.adnetwork.example";

    /**
     * Both values are in milliseconds: 3000 is 3 s and 60000 is 60 s.
     */
    protected static final int kPAAdDefaultInitRequestTimeoutInMillis   = 3000;
    protected static final int kPAAdDefaultHttpRequestTimeoutInMillis   = 60000;
    
    private static final String PLATFORM_NAME               = "Android";
    /**
     * These are the only three ad_size strings getBannerSizeString can return.
     */
    private static final String BANNER_SIZE_300X50          = "300x50";
    private static final String BANNER_SIZE_320X50          = "320x50";
    private static final String BANNER_SIZE_768X90          = "768x90";

    /**
     * Values of geo_source, telling the server whether lat/lon came from the device or from the
     * IP-based location info.
     */
    private static final String GEO_SOURCE_DEVICE           = "device";
    private static final String GEO_SOURCE_IP               = "ip";
    
    /**
     * Parameter names added by fillAppSpecificParams to every request that passes through
     * enqueueRequest.
     */
    protected static final String PARAM_NAME_TIMESTAMP      = "timestamp";
    private static final String PARAM_NAME_REQUEST_UID      = "uid";
    private static final String PARAM_NAME_ANDROID_ID       = "android_id";
    private static final String PARAM_NAME_MAC_ID           = "mac_id";
    private static final String PARAM_NAME_LATITUDE         = "lat";
    private static final String PARAM_NAME_LONGITUDE        = "lon";
    private static final String PARAM_NAME_GEO_SOURCE       = "geo_source";
    private static final String PARAM_NAME_OS_VERSION       = "os_version";
    private static final String PARAM_NAME_SDK_VERSION      = "sdk_version";
    private static final String PARAM_NAME_PROTOCOL_VERSION = "protocol";
    private static final String PARAM_NAME_PLATFORM         = "platform";
    private static final String PARAM_DEVICE_FAMILY         = "device_family";
    private static final String PARAM_NAME_AD_SIZE          = "ad_size";
    private static final String PARAM_NAME_APP_ID           = "app_id";
    private static final String PARAM_NAME_PACKAGE_ID       = "package";
    private static final String PARAM_NAME_GEOTIMESTAMP     = "geo_timestamp";
    private static final String PARAM_NAME_LOC_CITY         = "city";
    private static final String PARAM_NAME_LOC_REGION       = "region";
    private static final String PARAM_NAME_LOC_COUNTRY      = "country";
    private static final String PARAM_NAME_LOC_POSTAL       = "postal";

    /**
     * Names shared with the request subclasses in this package; the click, impression and landing
     * requests read them through this class.
     */
    protected static final String kPAAdRequestParamRequestId    = "request_id";
    protected static final String kPAAdRequestParamType         = "type";
    protected static final String kPAAdRequestParamPublisher    = "publisher";
    protected static final String kPAAdRequestParamAdNetwork    = "ad_network";
    protected static final String kPAAdParamCategory            = "category";

    // Supported server tasks.
    public static final int kPAAdInitRequestTask        = 1;
    public static final int kPAAdRequestTask            = 2;
    public static final int kPAAdTrackImpressionTask    = 3;
    public static final int kPAAdTrackClickTask         = 4;
    public static final int kPAAdLandingTemplateTask    = 5;
    public static final int kPAAdCycleStatisticsTask    = 6;
    public static final int kPAInstallTrackingTask      = 7;

    // Data
    // Default server url. Will be used if no custom url is specified.
    private static String defaultBaseUrl = kPAAdSDKDefaultBaseUrl;
    
    /**
     * Set once in the constructor and never null, since a null value throws there and no setter
     * exists; every non-image request URL starts with it.
     */
    private String baseUrl;
    /**
     * Supplies the context and all per-app values read while filling parameters; it is never null
     * after construction.
     */
    private ServerAPIDataSource dataSource;
    
    /**
     * Requests started and not yet removed or stopped, guarded by this object's lock.
     */
    private List<ServerRequest> requests;

    /** Property setters/getters & getters. **/
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Changes only the URL used by managers created later through the one-argument constructor;
     * existing managers keep their baseUrl. Passing null here makes that constructor throw.
     */
    public static void setDefaultBaseUrl(String baseUrl) {
        PAAdServerAPIManager.defaultBaseUrl = baseUrl;
    }

    /**
     * Recomputed on each call from the data source's context.
     */
    public String getUserAgent() {
        return WebUtils.getUserAgentString(getContext());
    }

    /** Constructors. **/
    public PAAdServerAPIManager(ServerAPIDataSource dataSource) {
        // Reads the static default at construction time.
        this(PAAdServerAPIManager.defaultBaseUrl, dataSource);
    }

    public PAAdServerAPIManager(String baseUrl, ServerAPIDataSource dataSource) {
        super();

        // A null base URL or data source fails at once with IllegalArgumentException, instead of
        // surfacing later as a null dereference during a request.
        if (baseUrl != null) {
            this.baseUrl = baseUrl;
        } else {
            throw new IllegalArgumentException("Base URL string is null");
        }

        if (dataSource != null) {
            this.dataSource = dataSource;
        } else {
            throw new IllegalArgumentException("Data source cannot be null");
        }

        this.requests = new ArrayList<ServerRequest>();
    }
    
    private Context getContext() {
        return dataSource.getContext();
    }

    /** Request enqueuing. **/
    private void fillAppSpecificParams(ServerRequest request) {
        // Each optional value below is added only when non-null, so a missing identifier or app
        // value simply leaves its parameter out.
        Context context = getContext();
        
        // Use unique device id as the request UID.
        String uniqueDeviceId = PAUniqueIdentifier.uniqueDeviceId(context);
        
        if (uniqueDeviceId != null) {
            request.addParam(PARAM_NAME_REQUEST_UID, uniqueDeviceId);
        }

        // Android ID.
        String systemAndroidId = PAUniqueIdentifier.systemAndroidID(context);
        
        if (systemAndroidId != null) {
            request.addParam(PARAM_NAME_ANDROID_ID, systemAndroidId);
        }

        // Mac ID.
        String deviceMacId = PAUniqueIdentifier.deviceMacID(context);
        if (deviceMacId != null) {
            request.addParam(PARAM_NAME_MAC_ID, deviceMacId);
        }

        // Application ID / Publisher ID.
        String gameId = getGameId();
        if (gameId != null) {
            request.addParam(PARAM_NAME_APP_ID, gameId);
        }
        
        // Current timestamp.
        String timestamp = PAUtil.getTimestampInRFC339Format();
        if (timestamp != null) {
            request.addParam(PARAM_NAME_TIMESTAMP, timestamp);
        }
        
        // Location section.
        PAAdLocationInfo locationInfo = getLocationInfo();
        // Add IP address based location info.
        if (locationInfo != null && locationInfo.isInfoValid()) {
            // City, country, region, postal code and geo_timestamp come from the IP-based info
            // whenever it is valid. They are added even when device coordinates win below.
            if (locationInfo.city != null) {
                request.addParam(PARAM_NAME_LOC_CITY, locationInfo.city);
            }
            if (locationInfo.country != null) {
                request.addParam(PARAM_NAME_LOC_COUNTRY, locationInfo.country);
            }
            if (locationInfo.region != null) {
                request.addParam(PARAM_NAME_LOC_REGION, locationInfo.region);
            }
            if (locationInfo.postal != null) {
                request.addParam(PARAM_NAME_LOC_POSTAL, locationInfo.postal);
            }
            if (locationInfo.timestamp != null) {
                request.addParam(PARAM_NAME_GEOTIMESTAMP, locationInfo.timestamp);
            }
        }

        // Get location data from the device. If device provides valid location data, then 
        // use that one instead of IP location info.
        Location deviceLocation = getLocation();
        // Device coordinates are preferred when the device location exists and neither coordinate
        // equals -1000. Otherwise lat/lon come from a valid IP-based info. With neither, no
        // coordinates or geo_source are sent and only a warning is logged.
        if (deviceLocation != null && deviceLocation.getLatitude() != -1000 && deviceLocation.getLongitude() != -1000) {
            request.addParam(PARAM_NAME_LATITUDE, deviceLocation.getLatitude());
            request.addParam(PARAM_NAME_LONGITUDE, deviceLocation.getLongitude());
            request.addParam(PARAM_NAME_GEO_SOURCE, GEO_SOURCE_DEVICE);
        // Add IP address based location info.
        } else if (locationInfo != null && locationInfo.isInfoValid()) {
            // Each IP coordinate is optional, but geo_source "ip" is sent even when both are null.
            if (locationInfo.latitude != null) {
                request.addParam(PARAM_NAME_LATITUDE, locationInfo.latitude);
            }
            if (locationInfo.longitude != null) {
                request.addParam(PARAM_NAME_LONGITUDE, locationInfo.longitude);
            }
            request.addParam(PARAM_NAME_GEO_SOURCE, GEO_SOURCE_IP);
        } else {
            Log.logWarn("No location data provided");
        }

        // OS version.
        request.addParam(PARAM_NAME_OS_VERSION, Build.VERSION.RELEASE);
        // SDK version.
        request.addParam(PARAM_NAME_SDK_VERSION, getSDKVersion());
        // Platform.
        request.addParam(PARAM_NAME_PLATFORM, PLATFORM_NAME);
        // Server API protocol version.
        request.addParam(PARAM_NAME_PROTOCOL_VERSION, getProtocolVersion());
        // Device family.
        String deviceFamily = PAUtil.getDeviceFamily(context);
        if (deviceFamily != null) {
            request.addParam(PARAM_DEVICE_FAMILY, deviceFamily);
        }
        
        int bannerWidth = getBannerWidth();
        int bannerHeight = getBannerHeight();
        // For example, a 320x50 banner sends ad_size "320x50"; see getBannerSizeString for the
        // fallbacks.
        String bannerSize = getBannerSizeString(bannerWidth, bannerHeight);

        // Add ad size to the parameters.
        if (bannerSize != null) {
            request.addParam(PARAM_NAME_AD_SIZE, bannerSize);
        }
        
        // Add app package ID.
        String packageId = getPackageID();
        if (packageId != null) {
            request.addParam(PARAM_NAME_PACKAGE_ID, packageId);
        }
        
        // Add target params.
        Map<String, Object> targetParams = getTargetParams();
        // Either extra map may be null, in which case it is skipped; both are merged after all the
        // fixed parameters.
        if (targetParams != null) {
            request.addParams(targetParams);
        }

        // Add testing params.
        Map<String, Object> testingParams = getTestingParams();
        if (testingParams != null) {
            request.addParams(testingParams);
        }
    }
    
    /**
     * The request is listed before it is filled and started, so a concurrent stopAll, which needs
     * this same lock, always finds it. Parameters are filled before start so they are in place
     * when it runs.
     */
    private synchronized void enqueueRequest(ServerRequest request) {
        // Save request into the pending requests list.
        requests.add(request);
        
        // Add app specific params to the request.
        fillAppSpecificParams(request);
        
        request.start();
    }
    
    /**
     * Package-private so the request classes here can drop a finished request. Removing a request
     * that is not listed leaves the list unchanged.
     */
    synchronized void removeRequest(ServerRequest request) {
        requests.remove(request);
    }
    
    public synchronized void stopAll() {
        // Iterating a copy keeps the loop valid even if stopping a request removes it from
        // requests. Java locks are reentrant, so such a call on the same thread would not block.
        List<ServerRequest> tempQueue = new ArrayList<ServerRequest>(requests);

        for (ServerRequest request : tempQueue) {
            request.stop();
        }
        
        // Whatever remains is cleared, so no stopped request stays tracked.
        requests.clear();
    }
    

    /** Request creation and enqueuing for each supported task type. **/
    public void asyncTrackInstallationRequest(ServerRequestListener listener) {

        PATrackInstallationRequest request = new PATrackInstallationRequest(this,
                baseUrl);

        // Every async method follows this pattern: build against baseUrl, set the listener, then
        // enqueue. The listener is set first so it is already attached when start runs.
        request.setListener(listener);

        enqueueRequest(request);
    }
    
    public void asyncInitRequest(ServerRequestListener listener ) {
        PAInitRequest request = new PAInitRequest(this, baseUrl);
        
        request.setListener(listener);

        enqueueRequest(request);
    }
    
    public void asyncRequestAd(ServerRequestListener listener) {
        PAAdRequest request = new PAAdRequest(this, baseUrl);
        
        request.setListener(listener);

        enqueueRequest(request);
    }

    public void asyncTrackImpression(PAAdBannerCommonData commonData, ServerRequestListener listener) {
        PATrackImpressionRequest request = new PATrackImpressionRequest(this,
                baseUrl, commonData);

        request.setListener(listener);

        enqueueRequest(request);
    }
    
    public void asyncTrackClick(PAAdBannerCommonData commonData, boolean isPrimaryClick, ServerRequestListener listener) {
        
        PATrackClickRequest request = new PATrackClickRequest(this,
                baseUrl, commonData, isPrimaryClick);

        request.setListener(listener);

        enqueueRequest(request);
    }
    
    /**
     * Image requests skip enqueueRequest: they get no app params and take a full URL instead of
     * the base URL.
     */
    public synchronized void asyncGetImage(String imageURL, ServerRequestListener listener) {
        
        PAGetImageRequest request = new PAGetImageRequest(this, imageURL);
        
        // Tracked like the other requests, so stopAll also stops it and removeRequest can drop it.
        requests.add(request);
        
        request.setListener(listener);
        request.start();
    }

    
    public void asyncGetLandingTemplate(PAAdBannerCommonData commonData, ServerRequestListener listener) {
        PALandingTemplateRequest request = new PALandingTemplateRequest(this,
                baseUrl, commonData);

        request.setListener(listener);

        enqueueRequest(request);
    }
    
    public void asyncSendAdCycleStatistics(PAAdBannerCommonData commonData, PABannerRequestInfo requestInfo, ServerRequestListener listener) {
        // requestInfo may be null; the statistics request then reports -1 for every duration.
        PAAdCycleStatisticsRequest request = new PAAdCycleStatisticsRequest(this,
                baseUrl, commonData, requestInfo);

        request.setListener(listener);

        enqueueRequest(request);
    }

    
    /** Helper methods. **/
    private String getBannerSizeString(int width, int height) {
        String sizeString;

        // Zero width or height falls back to 300x50 before any comparison. For example, 800x100
        // gives 768x90; 700x60 gives 320x50 because 700 is below 768; 310x50 and 200x40 both give
        // 300x50. So every input maps to one of the three sizes, never null.
        if (width == 0 || height == 0) {
            sizeString = BANNER_SIZE_300X50;
        } else if (width >= 768 && height >= 90) {
            sizeString = BANNER_SIZE_768X90;
        } else if (width >= 320 && height >= 50) {
            sizeString = BANNER_SIZE_320X50;
        } else if (width >= 300 && height >= 50) {
            sizeString = BANNER_SIZE_300X50;
        } else {
            sizeString = BANNER_SIZE_300X50;
        }
    
        return sizeString;
    }

    private String getSDKVersion() {
        return PAAdProperties.PA_SDK_VERSION;
    }
    
    private String getProtocolVersion() {
        return PAAdProperties.PA_AD_PROTOCOL;
    }
    
    /**
     * These getters delegate to dataSource on every call and cache nothing, so each request sees
     * the current values.
     */
    public String getGameId() {
        return dataSource.getGameId();
    }
    
    public String getPackageID() {
        return dataSource.getPackageID();
    }
    
    public Location getLocation() {
        return dataSource.getLocation();
    }
    
    public int getBannerWidth() {
        return dataSource.getBannerWidth();
    }
    
    public int getBannerHeight() {
        return dataSource.getBannerHeight();
    }

    public PAAdLocationInfo getLocationInfo() {
        return dataSource.getLocationInfo();
    }
    
    public Map<String, Object> getTargetParams() {
        return dataSource.getTargetParams();
    }
    
    public Map<String, Object> getTestingParams() {
        return dataSource.getTestingParams();
    }
}
