/*
 * Callbacks a ServerRequest invokes when it starts, finishes, fails or is cancelled.
 */
package com.zenretec.ads.implementation.network;

public interface ServerRequestListener
{
	void onRequestStart(ServerRequest request);
	
	void onRequestFinish(ServerRequest request);
	
	void onRequestFailed(ServerRequest request, Exception error);
	
	void onRequestCancelled(ServerRequest request);
}
