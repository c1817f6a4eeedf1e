/*
 * Init request to "/api/init" that adds its publisher parameter once in the constructor, with no
 * prepare override.
 */
package com.zenretec.ads.implementation.network;

public class PAInitRequest extends ServerJsonRequest {

    // App's publisher.
    private static final String PARAM_NAME_PUBLISHER = "publisher";

    public PAInitRequest(PAAdServerAPIManager manager, String baseURL) {
        super(manager, baseURL + "/api/init");

        addParam(PARAM_NAME_PUBLISHER, "mobliss");
    }

}
