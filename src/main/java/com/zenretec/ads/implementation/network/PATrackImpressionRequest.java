/*
 * Reports an impression to the same "/api/events" endpoint as clicks; the server tells the two
 * apart by type "imp". When common data is present, it adds the network id and, if set, the
 * request id and category.
 */
package com.zenretec.ads.implementation.network;

import com.zenretec.ads.implementation.banner.PAAdBannerCommonData;

public class PATrackImpressionRequest extends ServerRequest {

    private static final String kPAAdParamValueImpression = "imp";
    
    private PAAdBannerCommonData commonData;
    
    public PATrackImpressionRequest(PAAdServerAPIManager manager, String baseUrl, PAAdBannerCommonData commonData) {
        super(manager, baseUrl + "/api/events");
        
        this.commonData = commonData;
    }

    @Override
    protected void prepare() {
        // With null common data, only the type parameter is added here.
        if (commonData != null) {
            
            addParam(PAAdServerAPIManager.kPAAdRequestParamAdNetwork, commonData.networkId);

            if (commonData.requestId != null) {
                addParam(PAAdServerAPIManager.kPAAdRequestParamRequestId, commonData.requestId);
            }
            
            if (commonData.category != null) {
                addParam(PAAdServerAPIManager.kPAAdParamCategory, commonData.category);
            }
        }

        addParam(PAAdServerAPIManager.kPAAdRequestParamType, kPAAdParamValueImpression);
    }

}
