/*
 * Holds one landing page record (its kind, its payload, the ad type, a version and a network id)
 * and converts it to and from a JSON string. The template manager writes the getJsonString output
 * to a file and later rebuilds the object from that file with the first constructor. It supplies
 * the ad response separately because the JSON form leaves it out.
 */
package com.zenretec.ads.implementation.landing;

import com.zenretec.ads.utilities.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class for storing the landing templates
 * which are written to the file system
 *
 */
public class PALandingInfo {

	public String adType;
	public String data;
	public String type;
	public int landingVersion;
	public String networkId;
	private String responseData;  // the ad's json response
	
	public final String kLandingPageTypeHTML = "html";
	public final String kLandingPageTypeUrl = "url";
	public final String kLandingPageTypeTemplate = "template";
	
	private static final String kAdType = "adType";
	private static final String kData = "data";
	private static final String kType = "type";
	private static final String kLandingVersion = "landingVersion";
	private static final String kNetworkId = "networkId";
	
	/**
	 * If any key is missing or has the wrong type, the JSONException is logged and parsing stops
	 * there, so fields after the failing key, including responseData, stay null or 0.
	 */
	public PALandingInfo(String jsonResponse, String theResponseData)
	{
		super();
		
		try {
			JSONObject jsonObj = new JSONObject(jsonResponse);
			adType  = jsonObj.getString(kAdType);
			data = jsonObj.getString(kData);
			type = jsonObj.getString(kType);
			landingVersion = jsonObj.getInt(kLandingVersion);
			networkId = jsonObj.getString(kNetworkId);
			responseData = theResponseData;
		} catch (JSONException e) {
			Log.logException(e);
		}
	
	}
	
	
	public PALandingInfo(String landingPageType, String landingPageData, String theAdType, int theLandingVersion,
			String theNetworkId, String theResponseData)
	{
		super();
		
		type = landingPageType;
		data = landingPageData;
		adType = theAdType;
		landingVersion = theLandingVersion;
		networkId = theNetworkId;
		responseData = theResponseData;
	}
	
	
	public String getResponseData()
	{
		return responseData;
	}
	
	
	/**
	 * Only five fields are written; responseData is not part of the stored form.
	 */
	public String getJsonString()
	{	    
		JSONObject jsonObj = new JSONObject();
		
		try {
			jsonObj.put(kAdType, adType);
			jsonObj.put(kLandingVersion, landingVersion);
			jsonObj.put(kNetworkId, networkId);
			jsonObj.put(kData, data);
			jsonObj.put(kType, type);
		    
		} catch (JSONException e) {
			Log.logException(e);
		}

		return jsonObj.toString();
	}
	
}
