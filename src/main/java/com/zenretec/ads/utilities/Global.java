/*
 * Fetches the location, connectivity and Wi-Fi system services from a Context, each typed through
 * Cast.tryStrictCast so that a service of the wrong type trips a Debug assertion instead of
 * failing silently.
 */
package com.zenretec.ads.utilities;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

public class Global {

	public static LocationManager getLocationManager(Context context) {
		return getSystemService(context, Context.LOCATION_SERVICE, LocationManager.class);
	}

	public static ConnectivityManager getConnectivityManager(Context context) {
		return getSystemService(context, Context.CONNECTIVITY_SERVICE, ConnectivityManager.class);
	}

	public static WifiManager getWifiManager(Context context) {
		return getSystemService(context, Context.WIFI_SERVICE, WifiManager.class);
	}

	private static <T> T getSystemService(Context context, String name, Class<T> clazz) {
		// A null context is rejected up front, while a null service from the platform passes
		// through as null.
		if (context != null) {
			return Cast.tryStrictCast(context.getSystemService(name), clazz);
		} else {
			throw new IllegalArgumentException("Context is null");
		}
	}
}
