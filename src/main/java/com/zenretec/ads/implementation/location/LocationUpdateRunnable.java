/*
 * Tracks the device location for ad requests. run registers this object as a LocationListener on
 * the best enabled provider at coarse accuracy; each fix it receives is kept in memory, shown on
 * the statistics display and saved to preferences as a fallback. getLocation returns the in-memory
 * fix, else the provider's last known fix, else the saved fallback. It drops any result older than
 * locationUpdateInterval, which is both the listener's minimum update time and the expiry age.
 */
package com.zenretec.ads.implementation.location;

import android.content.Context;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.format.Time;

import com.zenretec.ads.statistics.PAAdStatisticsManager;
import com.zenretec.ads.utilities.Debug;
import com.zenretec.ads.utilities.Global;
import com.zenretec.ads.utilities.Log;
import com.zenretec.ads.utilities.Preferences;

/**
 * Runnable to fetch the user location
 *
 */
public class LocationUpdateRunnable implements Runnable, LocationListener {
	
	
	/**
	 * Zero means updates are not held back by distance moved, only by the time interval.
	 */
	private static final int kPAAdLocationDistanceInterval = 0; // minimum movement for location listener update specified in meters
	
	private static final String kPAAdFallbackLocationLatitude = "fallback_latitude";
	private static final String kPAAdFallbackLocationLongitude = "fallback_longitude";
	private static final String kPAAdFallbackLocationTimestamp = "fallback_timestamp";
	
	/**
	 * isLocationValid also uses this as the maximum age of a fix.
	 */
	private long locationUpdateInterval; // min time specified in ms for location listener updates
	private Location location;
	private Context context;
	/**
	 * Obtained lazily; stopUpdating resets it to null so the next start or lookup fetches it
	 * again.
	 */
	private LocationManager locationManager;
	
	
	public LocationUpdateRunnable(Context aContext, long anUpdateInterval) {
		
		if (aContext == null) {
			throw new IllegalArgumentException("Context is null");
		}
		
		context = aContext;
		locationUpdateInterval = anUpdateInterval;
	}
	
	

	@Override
	public void run() {
		startLocationUpdates();
	}
	
	
	
	/**
	 * Any exception from registering is logged, and no listener is registered.
	 */
	private void startLocationUpdates() {
		
		initLocationManager();
		
		Criteria criteria = new Criteria();
		try {
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		}
		catch (IllegalArgumentException e) {
			Log.logException(e);
			Log.d("Couldn't set accuracy criteria as the criteria needed is not accepted constant");
		}
		
		// only enabled providers are considered
		String bestProvider = locationManager.getBestProvider(criteria, true); 
		
		// register the location listener 
		try {
			locationManager.requestLocationUpdates(bestProvider, locationUpdateInterval, kPAAdLocationDistanceInterval, LocationUpdateRunnable.this);
		}
		catch(Exception e) {
			Log.logException(e);
			Log.d("Couldn't request location updates");
		}
	} 
	
	
	
	private void initLocationManager() {
		if (locationManager == null) {
			locationManager = Global.getLocationManager(context);
		}
	}
	
	
	
	/**
	 * Only a changed interval restarts updates: the listener is removed, the manager is cleared,
	 * and run registers again with the new minimum time.
	 */
	public void setLocationUpdateInterval(long anUpdateInterval) {
		if (locationUpdateInterval != anUpdateInterval) {
			locationUpdateInterval = anUpdateInterval;
			
			// stop further location listener updates
			stopUpdating();
			
			// restart location listener updates
			this.run();
		}
	}

	
	
	public void stopUpdating() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager = null;
		}
	}
	

	/**
	 * Returns a valid location object or null
	 * 
	 * @return location object
	 */
	public Location getLocation() {
		
		// A cached fix is reused without asking the provider again; it is replaced only by the
		// listener or after it has expired and been cleared below.
		initLocationManager();
		
		Criteria criteria = new Criteria();
		try {
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		}
		catch (IllegalArgumentException e) {
			Log.logException(e);
			Log.d("Couldn't set accuracy criteria as the criteria needed is not accepted constant");
		}
		
		// if location is NULL, try to get the last known location from location manager
		if (location == null) {
			String bestProvider = locationManager.getBestProvider(criteria, true); 
			try {
				location = locationManager.getLastKnownLocation(bestProvider);
			}
			catch(Exception e) {
				Log.d("Error getting last location");
				Log.logException(e);
				location = null;
			}
		}
		
		// if location is NULL, check if there are saved location details
		if (location == null) {
			Log.d("location object is null so get saved location");
			// The fallback replaces location entirely, and its timestamp is the original fix time,
			// so the expiry check below applies to it as well.
			getSavedLocationDetails();
		}
		else {
			Log.d("location object recieved");
			updateLocationStatus();
		}


		// check the age is less than user defined expiration time
		if ((location != null)  && (!isLocationValid())) {
			Log.d("location object has expired");
			// Clearing the field, not just the return value, makes the next call query the
			// provider again; e.g. with an interval of 60000 ms, a fix 90 s old is dropped.
			location = null;
		}
		
		return location;
	}
	
	
	
	private void updateLocationStatus() {
		Debug.assertion(location != null);
		
		if (location != null) {
			// display the received location's timestamp as a text 
			Time time = new Time();
			// The fix time is shown on the statistics display as an RFC 3339 string.
			time.set(location.getTime());
			
			String timeStr = time.format3339(false);
			PAAdStatisticsManager.setTextInLocationState(timeStr, Color.WHITE);
		}
	}
	
	private void saveLocationDetails() {
		if (location != null) {
			float lat = (float)location.getLatitude();
			float lon = (float)location.getLongitude();
			
			// -1000 marks a missing coordinate in the saved fallback, so such a value is never
			// written.
			if ((lat == -1000.0F) || (lon == -1000.0F)) return;
			
			Log.d("Saving fallback location : lat = " + lat + ", lon = " + lon);
			
			Preferences preferences = Preferences.open(context, "ZenreTecAds");
			preferences.putFloat(kPAAdFallbackLocationLatitude, lat);
			preferences.putFloat(kPAAdFallbackLocationLongitude, lon);
			// Storing the fix time rather than the save time keeps the age of the restored
			// fallback correct for isLocationValid.
			preferences.putLong(kPAAdFallbackLocationTimestamp, location.getTime());
			preferences.save();
		}
	}
	
	/**
	 * Starts from the -1000 markers and overwrites them only if preferences hold the saved keys.
	 * If reading throws or a coordinate is still -1000, location stays null and the display shows
	 * "Invalid Location". Otherwise a new Location is built from the stored coordinates and time.
	 */
	private void getSavedLocationDetails() {
		location = null;
		
		double lat = -1000.0;
		double lon = -1000.0;
		long timestamp = -1000L;
		
		Preferences preferences = Preferences.open(context, "ZenreTecAds");
		if (preferences.contains(kPAAdFallbackLocationLatitude, kPAAdFallbackLocationLatitude, kPAAdFallbackLocationTimestamp)) {
			try {
				timestamp = preferences.getLong(kPAAdFallbackLocationTimestamp, -1000L); 
				lat = preferences.getFloat(kPAAdFallbackLocationLatitude, -1000.0F);
				lon = preferences.getFloat(kPAAdFallbackLocationLongitude, -1000.0F);
			}
			catch (Exception e) {
				Log.logException(e);
				lat = -1000.0;
				lon = -1000.0;
				timestamp = 1000L;
			}
		}
		
		if ((lat == -1000.0) || (lon == -1000.0) || (timestamp == 1000L)) {
			Log.d("Invalid fallback location");
			location = null;
			PAAdStatisticsManager.setTextInLocationState("Invalid Location", Color.RED);
		}
		else {
			Log.d("Valid fallback location : lat = " + lat + ", lon = " + lon + ", timestamp = " + timestamp);
			
			location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(lat);
			location.setLongitude(lon);
			location.setTime(timestamp);
			
			updateLocationStatus();
		}
	}
	
	
	/**
	 * Checks if a location is valid depending on its time of detection and a specified 
	 * expiration time
	 * 
	 * @return true if the location has not expired
	 */
	public boolean isLocationValid() {		
		boolean valid = false;
		
		if ((location != null))
		{
			
			long timeOfDetection = location.getTime();  // in ms
			
			long timeNow = System.currentTimeMillis(); // in ms
			long timeDiff = timeNow - timeOfDetection;  // in ms

			// E.g. with an interval of 300000 ms, a fix 120000 ms old is valid and one 400000 ms
			// old is not; a fix time in the future gives a negative difference and counts as
			// valid.
			if (timeDiff < locationUpdateInterval) {
				valid = true;
				Log.d("location is valid with diff = " + timeDiff);
			}
		}
		
		if (!valid) {
			Log.d("location is invalid");
		}
		
		return valid;
	}
	
	
	
	@Override
	public void onLocationChanged(Location aLocation) {
		
		// Cleared first so that a null callback argument leaves no stale fix behind.
		location = null;
		
		if (aLocation == null) {
			Log.d("location object in Listener is null");
		}
		else {
			location = aLocation;

			Log.d("location object in Listener is : lat = " + location.getLatitude() + ", lon = " + location.getLongitude());
			updateLocationStatus();
			// Each accepted fix overwrites the saved fallback, so getSavedLocationDetails later
			// restores the most recent one.
			saveLocationDetails();
		}
	}

	@Override
	public void onProviderDisabled(String aProvider) {
		Log.d("location listener on provider disabled");
	}

	@Override
	public void onProviderEnabled(String aProvider) {
		Log.d("location listener on provider enabled");
	}

	@Override
	public void onStatusChanged(String aProvider, int aStatus, Bundle anExtras) {
		Log.d("location listener on status changed");
	}

}
