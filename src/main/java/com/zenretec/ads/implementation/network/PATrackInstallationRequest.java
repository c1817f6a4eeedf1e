/*
 * Install tracking request to "/api/install" that adds no parameters beyond the shared ones its
 * manager fills in.
 */
package com.zenretec.ads.implementation.network;

public class PATrackInstallationRequest extends ServerRequest {

    public PATrackInstallationRequest(PAAdServerAPIManager manager, String baseUrl) {
        super(manager, baseUrl + "/api/install");
    }
}
