/*
 * JSON request for "/api/landing" that keeps the banner's common data. When that data is present,
 * it sends the network id as the ad_network parameter; with null common data, no parameter of its
 * own is added.
 */
package com.zenretec.ads.implementation.network;

import com.zenretec.ads.implementation.banner.PAAdBannerCommonData;

public class PALandingTemplateRequest extends ServerJsonRequest {

    private PAAdBannerCommonData commonData;

    public PALandingTemplateRequest(PAAdServerAPIManager manager, String baseUrl, PAAdBannerCommonData commonData) {
        super(manager, baseUrl + "/api/landing");
        this.commonData = commonData;
    }

    @Override
    protected void prepare() {
        if (commonData != null) {
            addParam(PAAdServerAPIManager.kPAAdRequestParamAdNetwork, commonData.networkId);
        }

    }
}
