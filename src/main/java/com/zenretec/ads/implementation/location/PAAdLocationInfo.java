/*
 * Holds a location record parsed from a server JSON object (city, country, coordinates, region and
 * postal code), plus an RFC 3339 detection timestamp and an expiry in ms. isInfoValid tells
 * whether the record is still recent enough to use.
 */
package com.zenretec.ads.implementation.location;

import com.zenretec.ads.json.JSON;
import com.zenretec.ads.utilities.Log;
import com.zenretec.ads.utilities.PAUtil;

import java.util.Date;

/**
 * A simple class for parsing location data
 * 
 */
public class PAAdLocationInfo {
	
		public String city;
		public String country;
		public String latitude;
		public String longitude;
		public String region;
		public String postal;
		public String timestamp;
		public long expiry;  // time specified in ms
		

		private static final String kParamCity = "city";
		private static final String kParamCountry = "country";
		private static final String kParamLatitude = "latitude";
		private static final String kParamLongitude = "longitude";
		private static final String kParamRegion = "region";
		private static final String kParamPostal = "postal";
		

		/**
		 * Each string field that comes back as the literal text "null" is stored as Java null.
		 * Coordinates are read as doubles and kept as their string form, e.g. 12.5 becomes "12.5".
		 */
		public PAAdLocationInfo(JSON json, String aTimestamp, long anExpiry) {
			
			city = json.getString(kParamCity);
			if (city.equals("null")) {
				city = null;
			}
			
			country = json.getString(kParamCountry);
			if (country.equals("null")) {
				country = null;
			}
			
			double lat = json.getDouble(kParamLatitude);
			latitude = "" + lat;
			if (latitude.equals("null")) {
				latitude = null;
			}
			
			double lon = json.getDouble(kParamLongitude);
			longitude = "" + lon;
			if (longitude.equals("null")) {
				longitude = null;
			}
			
			region = json.getString(kParamRegion);
			if (region.equals("null")) {
				region = null;
			}
			
			postal = json.getString(kParamPostal);
			if (postal.equals("null")) {
				postal = null;
			}
			
			timestamp = aTimestamp;
			if (timestamp.equals("null")) {
				timestamp = null;
			}
			
			expiry = anExpiry;
		}
		
		
		/**
		 * Checks if a location info is valid depending on its time of detection and its
		 * expiry time
		 * 
		 * @return if the info is valid and needs to be used
		 */
		public boolean isInfoValid() {
			
			boolean valid = false;
			
			// When parsing gives no date, the info counts as invalid.
			Date timeOfDetection = PAUtil.dateForTimestampInRFC3339Format(timestamp);
			if (timeOfDetection != null)
			{
				long timeOfDetectionInMilliSeconds = timeOfDetection.getTime(); // in ms
				
				long timeNow = System.currentTimeMillis(); // in ms
				long timeDiff = timeNow - timeOfDetectionInMilliSeconds; 

				// E.g. with an expiry of 3600000 ms, info detected 1800000 ms ago is valid, while
				// info detected two hours ago is not.
				if (timeDiff < expiry) {
					valid = true;
					Log.d("location info is valid with diff = " + timeDiff);
				}
			}
			
			if (!valid) {
				Log.d("location info is invalid");
			}
			
			return valid;
		}
	
}
