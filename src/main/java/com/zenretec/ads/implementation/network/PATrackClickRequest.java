/*
 * Reports a click event to "/api/events" with type "click". It also sends the banner's network id,
 * request id and category, plus a secondary_click flag derived from whether the click was primary.
 */
package com.zenretec.ads.implementation.network;

import com.zenretec.ads.implementation.banner.PAAdBannerCommonData;

public class PATrackClickRequest extends ServerRequest {

    private static final String PARAM_SECONDARY_CLICK = "secondary_click";
    private static final String PARAM_VALUE_CLICK = "click";
    
    public static final String KEY_PRIMARY_CLICK_FLAG = "com.zenretec.isPrimaryClick";
    
    private PAAdBannerCommonData commonData;
    private boolean isPrimaryClick;
    
    public PATrackClickRequest(PAAdServerAPIManager manager, String baseUrl, PAAdBannerCommonData commonData, boolean isPrimaryClick) {
        super(manager, baseUrl + "/api/events");

        this.commonData = commonData;
        this.isPrimaryClick = isPrimaryClick;
    }

    @Override
    protected void prepare() {

        // The flag is the inverse of isPrimaryClick: a primary click sends secondary_click "0",
        // and any other click sends "1".
        int secondaryClickFlag = 1;

        if (isPrimaryClick) {
            secondaryClickFlag = 0;
        }

        // ad_network is added whenever common data exists, even if networkId is null; request id
        // and category are added only when set.
        if (commonData != null) {
            addParam(PAAdServerAPIManager.kPAAdRequestParamAdNetwork, commonData.networkId);
            
            if (commonData.requestId != null) {
                addParam(PAAdServerAPIManager.kPAAdRequestParamRequestId, commonData.requestId);
            }
            
            if (commonData.category != null) {
                addParam(PAAdServerAPIManager.kPAAdParamCategory, commonData.category);
            }
        }

        // The flag and the type are sent even when common data is null.
        addParam(PARAM_SECONDARY_CLICK, String.valueOf(secondaryClickFlag));
        addParam(PAAdServerAPIManager.kPAAdRequestParamType, PARAM_VALUE_CLICK);
    }
    
    public boolean isPrimaryClick() {
        return isPrimaryClick;
    }

}
