/*
 * Builds the stats request that reports one ad cycle's timings. The constructor fixes the
 * "/api/stats" endpoint and keeps the banner's common data and timing info. prepare turns them
 * into three duration parameters, a derived fully-loaded flag and the request id. When timing info
 * is missing, every duration is sent as -1.
 */
package com.zenretec.ads.implementation.network;

import com.zenretec.ads.implementation.banner.PAAdBannerCommonData;
import com.zenretec.ads.statistics.PABannerRequestInfo;

public class PAAdCycleStatisticsRequest extends ServerRequest {

    private static final String kPAAdCycleParamBannerLoaded      = "banner_loaded";
    private static final String kPAAdCycleParamPageLoaded        = "page_loaded";
    private static final String kPAAdCycleParamPageFullyLoaded   = "page_loaded_fully";
    private static final String kPAAdCycleParamPageClosed        = "page_closed";
    
    private static final String kPAAdRequestParamRequestId       = "request_id";

    private PAAdBannerCommonData commonData;
    private PABannerRequestInfo requestInfo;
    
    public PAAdCycleStatisticsRequest(PAAdServerAPIManager manager, String baseURL, PAAdBannerCommonData commonData, PABannerRequestInfo requestInfo) {
        super(manager, baseURL + "/api/stats");

        this.commonData = commonData;
        this.requestInfo = requestInfo;
    }

    @Override
    protected void prepare() {
        
        // -1 is what gets sent for every duration when requestInfo is null.
        double bannerLoadedValue = -1;
        double pageLoadedValue   = -1;
        double pageClosedValue   = -1;
        
        if (requestInfo != null) {
            bannerLoadedValue = requestInfo.getBannerRequestDuration();
            pageLoadedValue = requestInfo.getPageLoadDuration();
            pageClosedValue = requestInfo.getPageCloseDuration();
        }
        
        // The flag is "1" only when both durations are known and the close came after the load.
        // For example, load 2.0 and close 5.5 give "1", while load 5.5 and close 2.0, or a close
        // of -1, give "0".
        String pageFullyLoadedValue = "0";
        
        if ((pageLoadedValue != -1) && (pageClosedValue != -1)) {
            if (pageClosedValue > pageLoadedValue) {
                pageFullyLoadedValue = "1";
            } else {
                pageFullyLoadedValue = "0";
            }
        }
        
        addParam(kPAAdCycleParamBannerLoaded, bannerLoadedValue);
        addParam(kPAAdCycleParamPageLoaded, pageLoadedValue);
        addParam(kPAAdCycleParamPageFullyLoaded, pageFullyLoadedValue);
        addParam(kPAAdCycleParamPageClosed, pageClosedValue);
        
        // With no common data the request goes out without a request_id.
        if (commonData != null) {
            addParam(kPAAdRequestParamRequestId, commonData.requestId);
        }
        
    }
}
