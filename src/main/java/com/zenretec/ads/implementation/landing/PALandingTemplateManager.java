/*
 * Stores and retrieves landing page templates on the device, one file per ad network.
 * createLandingPageTemplate checks a server JSON reply, takes page.type and page.data from it, and
 * writes them with the banner's common data as a PALandingInfo JSON file named after the network
 * id. getLandingInfo reads that file back. needsLandingInfo compares the saved version with the
 * one in a new banner to decide whether a fresh template must be fetched. All file access goes
 * through the ad manager's Context.
 */
package com.zenretec.ads.implementation.landing;

import android.content.Context;

import com.zenretec.ads.exceptions.BadLandingTemplateException;
import com.zenretec.ads.implementation.PAAdManager;
import com.zenretec.ads.implementation.banner.PAAdBannerCommonData;
import com.zenretec.ads.implementation.network.ServerJsonRequest;
import com.zenretec.ads.implementation.network.ServerRequest;
import com.zenretec.ads.json.JSON;
import com.zenretec.ads.utilities.Log;
import com.zenretec.ads.utilities.PAUtil;

public class PALandingTemplateManager {
	
	
	private static final String kPAAdTemplateResponsePage = "page";
	private static final String kPAAdTemplatePageTemplateType = "type";
	private static final String kPAAdTemplatePageData = "data";		

	
	private PAAdManager pAAdManager;
	
	
	
	/**
	 * The ad manager supplies both the Context for file I/O and the current response data, so it
	 * is required up front.
	 */
	public PALandingTemplateManager(PAAdManager aPAAdManager)
	{
		if (aPAAdManager == null) {
			throw new IllegalArgumentException("Ad manager is null");
		}
		
		pAAdManager = aPAAdManager;
	}
	
	
	
	/**
	 * The record takes adType from the banner's adNetworkType and also stores its landingVersion,
	 * which needsLandingInfo later compares against.
	 */
	private void writeTemplateToFile(String templateType, String pageData, PAAdBannerCommonData aCommonData,  String aResponseData)
	{
		PALandingInfo landingInfo = new PALandingInfo(templateType, pageData, aCommonData.adNetworkType,
				aCommonData.landingVersion, aCommonData.networkId,  aResponseData);
		String fileBody = landingInfo.getJsonString();
		
		String fileName = getFileNameForLandingTemplate(aCommonData.networkId);
		PAUtil.writeData(getContext(), fileName, fileBody);
	}
	
	
	/**
	 * Returns null when the common data is null, when landingVersion is 0 or negative, or when no
	 * file could be read for the network. The rebuilt record gets the ad manager's current
	 * response data, not anything from the file.
	 */
	public PALandingInfo getLandingInfo(PAAdBannerCommonData aCommonData)
	{
		PALandingInfo landingInfo = null;
		
		if (aCommonData != null) {
			if (aCommonData.landingVersion > 0) {
				String jsonStr = PAUtil.readData(getContext(), getFileNameForLandingTemplate(aCommonData.networkId));
				
				if (jsonStr != null) {
					String responseData = pAAdManager.getResponseData();
					landingInfo = new PALandingInfo(jsonStr, responseData);
				}
			}
		}
		else
		{
			Log.d("commonData is null in getLandingInfo");
		}
		
		return landingInfo;
	}
	
	
	private String getFileNameForLandingTemplate(String aNetworkId)
	{
		return "Landing-" + aNetworkId;
	}
	
	
	
	/**
	 * True only when the banner's landingVersion is positive and either nothing is saved or the
	 * saved version differs. E.g. banner version 3 with saved version 2 or nothing saved gives
	 * true, saved version 3 gives false, and version 0 always gives false.
	 */
	public boolean needsLandingInfo(PAAdBannerCommonData aCommonData)
	{
		boolean needsLandingPage = false;
		
		if (aCommonData != null)
		{
			PALandingInfo landingInfo = getLandingInfo(aCommonData);
			
			if (landingInfo != null) {
				// there exists a saved landing information
				// compare it with the one received in the response
				if (aCommonData.landingVersion > 0) {
					if (aCommonData.landingVersion != landingInfo.landingVersion) {
						needsLandingPage = true;
					}
				}
			}
			else {
				// no saved landing information, need to get it from server
				if (aCommonData.landingVersion > 0) {
					needsLandingPage = true;
				}
			}
		}
		
		return needsLandingPage;
	}
	
	
	
	

	
	/**
	 * Arguments are checked in order, so the first failing check decides the exception.
	 * IllegalArgumentException marks bad inputs, and BadLandingTemplateException marks a reply
	 * lacking page, page.type or page.data.
	 */
	public void createLandingPageTemplate(ServerRequest aRequest, JSON anAdResponse, PAAdBannerCommonData aCommonData)
	throws IllegalArgumentException, BadLandingTemplateException 
	{
		if (aCommonData == null) {
			throw new IllegalArgumentException("Common data is null");
		}
		
		if (anAdResponse == null) {
			throw new IllegalArgumentException("Ad response is null");
		}
		
		if (aRequest == null) {
			throw new IllegalArgumentException("Request is null");
		}
		
		if (!(aRequest instanceof ServerJsonRequest)) {
			throw new IllegalArgumentException("Unexpected request class: " + aRequest.getClass());
		}
		
		ServerJsonRequest jsonRequest = (ServerJsonRequest)aRequest;
		
		JSON jsonResponse = jsonRequest.getJsonResponse();
		
		if (jsonResponse == null) {
			throw new IllegalArgumentException("Json response is null");
		}
		
		JSON page = jsonResponse.getJSON(kPAAdTemplateResponsePage);
		
		if (page == null) {
			throw new BadLandingTemplateException("Landing template json is missing a required param: " + kPAAdTemplateResponsePage);
		}
		

		String templateType = page.getString(kPAAdTemplatePageTemplateType);
		
		if (templateType == null) {
			throw new BadLandingTemplateException("Landing template json is missing a required param: " + kPAAdTemplatePageTemplateType);
		}
		

		String pageData = page.getString(kPAAdTemplatePageData);
		
		if (pageData == null) {
			throw new BadLandingTemplateException("Landing template json is missing a required param: " + kPAAdTemplatePageData);
		}
		
		
		String responseData = anAdResponse.toString();
		
		writeTemplateToFile(templateType, pageData, aCommonData,  responseData);
	}
	

	private Context getContext() {
		return pAAdManager.getContext();
	}
	
}
