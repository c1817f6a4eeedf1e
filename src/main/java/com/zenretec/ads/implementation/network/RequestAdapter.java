/*
 * Listener whose four callbacks do nothing, so a caller can subclass it and override only the
 * events it needs.
 */
package com.zenretec.ads.implementation.network;

public class RequestAdapter implements ServerRequestListener {

    @Override
    public void onRequestStart(ServerRequest request) {
    }

    @Override
    public void onRequestFinish(ServerRequest request) {
    }

    @Override
    public void onRequestCancelled(ServerRequest request) {
    }

    @Override
    public void onRequestFailed(ServerRequest request, Exception ex) {
    }
}
