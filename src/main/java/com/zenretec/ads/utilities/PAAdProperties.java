/*
 * Holds the string constants the ad SDK shares: server base addresses, the endpoint paths appended
 * to them, the publisher name, the SDK version, the user agent and the protocol number.
 */
package com.zenretec.ads.utilities;

public class PAAdProperties {
	public static final String PA_AdServer_BaseURLString = "http://ads.adkit.example";
	public static final String PA_AdServer_BaseURLString_LocalMachine = "http://lad.example";
	public static final String PA_AdServer_InitURL = "/api/init";
	public static final String PA_AdServer_InstallTrackingURL = "/api/install";
	public static final String PA_AdServer_LandingURL = "/api/landing";
	public static final String PA_AdServer_GetAdURL = "/api/ads.json";
	public static final String PA_AdServer_TrackURL = "/api/events";
	public static final String PA_AdServer_StatsURL = "/api/stats";
	public static final String PA_AdServer_Publisher = "samplepub";

	public static final String PA_SDK_VERSION = "0.7.5";
	final public static String PA_USER_AGENT = "AdKit Ads 1.0 Android (alpha)";
	final public static String PA_AD_PROTOCOL = "4";

	/**
	 * Manifest meta-data key that PAUtil.getGameId looks up in activity meta-data and then in
	 * application meta-data, and that its warning message quotes.
	 */
	final public static String PA_GAMEID = "ZENRETEC_GAMEID";

}
