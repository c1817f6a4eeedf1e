/*
 * Image request whose URL is the full image URL passed in; the response is decoded into a bitmap
 * by ServerImageRequest.
 */
package com.zenretec.ads.implementation.network;

public class PAGetImageRequest extends ServerImageRequest {

    public PAGetImageRequest(PAAdServerAPIManager manager, String baseURL) {
        super(manager, baseURL);
    }
}
