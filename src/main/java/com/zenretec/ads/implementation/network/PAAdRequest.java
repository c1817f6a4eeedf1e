/*
 * Requests an ad from "/api/ads.json" with a fresh request id and the publisher parameter. It
 * brackets the request with a banner stopwatch kept in PAAdStatisticsManager. Starting the request
 * creates a new banner request info and starts its watch. Finishing or cancelling stops the watch
 * on the latest info.
 */
package com.zenretec.ads.implementation.network;

import com.zenretec.ads.statistics.PAAdStatisticsManager;
import com.zenretec.ads.statistics.PABannerRequestInfo;

import java.util.UUID;

public class PAAdRequest extends ServerJsonRequest {

    private static final String kPAAdRequestParamPublisher = "publisher";
    
    public PAAdRequest(PAAdServerAPIManager manager, String baseUrl) {
        super(manager, baseUrl + "/api/ads.json");
    }

    @Override
    protected void prepare() {
        // A new random UUID is made each time prepare runs, so repeated requests never reuse an
        // id.
        String requestId = UUID.randomUUID().toString();

        addParam("request_id", requestId);
        addParam(kPAAdRequestParamPublisher, "mobliss");
    }

    @Override
    protected void onStart() {
        startStatisticsWatch();

        super.onStart();
    }

    @Override
    protected void onFinish() {
        stopStatisticsWatch();

        super.onFinish();
    }

    @Override
    protected void onCancel() {
        stopStatisticsWatch();

        super.onCancel();
    }

    private void startStatisticsWatch() {
        // Create statistics session info.
        PAAdStatisticsManager.createBannerRequestInfo();
        // The latest info is read back right after creating it; a null result skips starting the
        // watch.
        PABannerRequestInfo bannerInfo = PAAdStatisticsManager.getLatestBannerRequestInfo();

        if (bannerInfo != null) {
            bannerInfo.startBannerStopWatch();
        }
    }

    private void stopStatisticsWatch() {
        // Null-checked because no banner request info may exist yet, in which case stopping is a
        // no-op.
        PABannerRequestInfo bannerInfo = PAAdStatisticsManager.getLatestBannerRequestInfo();

        if (bannerInfo != null) {
            bannerInfo.stopBannerStopWatch();
        }
    }
}
