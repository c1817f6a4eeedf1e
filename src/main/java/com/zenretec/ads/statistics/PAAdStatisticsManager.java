/*
 * Collects ad debug statistics in one process-wide instance: click and impression counters, a list
 * of banner request records, and five status texts with colors shown in attached TextViews. Static
 * methods forward to the current instance, which starts as a NullReference that ignores status and
 * request calls and returns null. create() swaps in a live manager and clear() swaps back,
 * dropping all counts and records. Status setters only store text while their TextView is
 * attached, and setAvailableStatus re-pushes the stored values once views are assigned.
 */
package com.zenretec.ads.statistics;

import android.graphics.Color;
import android.widget.TextView;

import com.zenretec.ads.utilities.Debug;

import java.util.ArrayList;

public class PAAdStatisticsManager
{
	/**
	 * Null object: overrides every helper to do nothing or return null, but its counters still
	 * increment because the static counter methods touch fields directly, and super() still runs
	 * clearHelper.
	 */
	private static class NullReference extends PAAdStatisticsManager
	{
		private NullReference()
		{
			super();
		}
		
		@Override
		protected ArrayList<PABannerRequestInfo> getRequestsHelper()
		{
			return null;
		}

		@Override
		protected void setTextInCacheSizeHelper(String text, int color)
		{
			
		}

		@Override
		protected void setTextInPageStateHelper(String text, int color)
		{
			
		}

		@Override
		protected void setTextInLandingTemplateStateHelper(String text, int color)
		{
		}

		@Override
		protected void setTextInAdDisplayStateHelper(String text, int color)
		{
		}

		@Override
		protected void setTextInLocationStateHelper(String text, int color)
		{
		}

		@Override
		protected void setAvailableStatusHelper()
		{
		}
		
		@Override
		protected void createBannerRequestInfoHelper()
		{
			
		}
		
		@Override
		protected PABannerRequestInfo getBannerRequestInfoHelper(int index)
		{
			return null;
		}
		
		@Override
		protected PABannerRequestInfo getLatestBannerRequestInfoHelper()
		{
			return null;
		}
	}
	
	/**
	 * Replaced wholesale by create() and clear(), so code holding an earlier reference keeps
	 * writing to a discarded object.
	 */
	public static PAAdStatisticsManager instance = new NullReference();
	
	/**
	 * Assigned from outside; null until a screen attaches it, and reset to null by clearHelper.
	 */
	public TextView cacheSizeTextView;
	private String cache_size;
	private int cache_sizecolor;
	
	public TextView pageStateTextView;
	private String page_state;
	private int page_statecolor;
	
	public TextView landingTemplateStateTextView;
	private String landing_template_state;
	private int landing_template_statecolor;
	
	public TextView adDisplayStateTextView;
	private String ad_display_state;
	private int ad_display_statecolor;
	
	public TextView locationStateTextView;
	private String location_state;
	private int location_statecolor;
	
	private ArrayList<PABannerRequestInfo> requests;
	
	private int clickSuccesses;
	private int clickFailures;
	
	private int impressionSuccesses;
	private int impressionFailures;

	
	/**
	 * Private so instances come only from create() or the nested NullReference.
	 */
	private PAAdStatisticsManager()
	{
		clearHelper();
	}
	
	// STATIC METHODS
	
	public static void create()
	{
		instance = new PAAdStatisticsManager();
	}
	
	public static void clear()
	{		
		instance = new NullReference();
	}
	
	
	public static ArrayList<PABannerRequestInfo> getRequests()
	{	
		return instance.getRequestsHelper();
	}
	
	protected ArrayList<PABannerRequestInfo> getRequestsHelper()
	{
		Debug.assertion(requests != null);
		
		// Returns a copy, so later additions to the records do not change the list a caller
		// already holds.
		return (requests != null)? new ArrayList<PABannerRequestInfo>(requests) : null;
	}
	
	public static int getClickSuccesses()
	{
		return instance.clickSuccesses;
	}
	
	public static int getClickFailures()
	{
		return instance.clickFailures;
	}
	
	public static int getImpressionSuccesses()
	{
		return instance.impressionSuccesses;
	}
	
	public static int getImpressionFailures()
	{
		return instance.impressionFailures;
	}
	
	/**
	 * Static entry point; the effect depends on whether create() has run.
	 */
	public static void setTextInCacheSize(String text, int color)
	{
		instance.setTextInCacheSizeHelper(text, color);
	}
	
	/**
	 * Stores and shows the text only when the view is attached; with a null view the call asserts
	 * and is dropped, so setAvailableStatus cannot replay it later.
	 */
	protected void setTextInCacheSizeHelper(String text, int color)
	{
		Debug.assertion(cacheSizeTextView != null);
		
		if(cacheSizeTextView != null)
		{	
			this.cache_size = text;
			this.cache_sizecolor = color;
			
			cacheSizeTextView.setText(text);
			cacheSizeTextView.setTextColor(color);
		}
	}
	
	public static void setTextInPageState(String text, int color)
	{	
		instance.setTextInPageStateHelper(text, color);
	}
	
	protected void setTextInPageStateHelper(String text, int color)
	{
		Debug.assertion(pageStateTextView != null);
		
		if(pageStateTextView != null)
		{	
			this.page_state = text;
			this.page_statecolor = color;
			
			pageStateTextView.setText(text);
			pageStateTextView.setTextColor(color);
		}
	}
	
	public static void setTextInLandingTemplateState(String text, int color)
	{
		instance.setTextInLandingTemplateStateHelper(text, color);
	}
	
	protected void setTextInLandingTemplateStateHelper(String text, int color)
	{
		Debug.assertion(landingTemplateStateTextView != null);
		
		if(landingTemplateStateTextView != null)
		{	
			this.landing_template_state = text;
			this.landing_template_statecolor = color;
			
			landingTemplateStateTextView.setText(text);
			landingTemplateStateTextView.setTextColor(color);
		}
	}
	
	public static void setTextInAdDisplayState(String text, int color)
	{
		instance.setTextInAdDisplayStateHelper(text, color);
	}
	
	protected void setTextInAdDisplayStateHelper(String text, int color)
	{
		Debug.assertion(adDisplayStateTextView != null);
		
		if(adDisplayStateTextView != null)
		{	
			this.ad_display_state = text;
			this.ad_display_statecolor = color;
			
			adDisplayStateTextView.setText(text);
			adDisplayStateTextView.setTextColor(color);
		}
	}
	
	public static void setTextInLocationState(String text, int color)
	{
		instance.setTextInLocationStateHelper(text, color);
	}

	protected void setTextInLocationStateHelper(String text, int color)
	{
		Debug.assertion(locationStateTextView != null);
		
		if(locationStateTextView != null)
		{	
			this.location_state = text;
			this.location_statecolor = color;
			
			locationStateTextView.setText(text);
			locationStateTextView.setTextColor(color);
		}
	}
	
	public static void setAvailableStatus()
	{
		instance.setAvailableStatusHelper();
	}
	
	/**
	 * Replays the stored texts and colors through the static setters, which act on the current
	 * instance rather than necessarily this one; before any setter has succeeded it shows the
	 * defaults from clearHelper in white.
	 */
	protected void setAvailableStatusHelper()
	{
		// Cache size
		setTextInCacheSize(this.cache_size, this.cache_sizecolor);
		
		// Ad display state
		setTextInAdDisplayState(this.ad_display_state, this.ad_display_statecolor);
		
		// Landing template state
		setTextInLandingTemplateState(this.landing_template_state, this.landing_template_statecolor);

		// Location state
		setTextInLocationState(this.location_state, this.location_statecolor);

		// Landing page state
		setTextInPageState(this.page_state, this.page_statecolor);
	}
	
	
	public static void createBannerRequestInfo()
	{
		instance.createBannerRequestInfoHelper();
	}
	
	protected void createBannerRequestInfoHelper()
	{
		Debug.assertion(requests != null);
		
		if(requests != null)
		{
			// Records are only appended, so getLatestBannerRequestInfo returns the one added most
			// recently.
			requests.add(new PABannerRequestInfo());
		}
	}
	
	public static PABannerRequestInfo getBannerRequestInfo(int index)
	{
		return instance.getBannerRequestInfoHelper(index);
	}
	
	protected PABannerRequestInfo getBannerRequestInfoHelper(int index)
	{
		Debug.assertion(requests != null);
		
		// An out-of-range index gives null, e.g. index 3 with three records.
		return (requests != null && index >= 0 && index < requests.size())? requests.get(index) : null;
	}
	
	public static PABannerRequestInfo getLatestBannerRequestInfo()
	{
		return instance.getLatestBannerRequestInfoHelper();
	}
	
	protected PABannerRequestInfo getLatestBannerRequestInfoHelper()
	{
		Debug.assertion(requests != null);
		
		// Last element, or null when nothing was recorded; with two records this is index 1.
		return (requests != null && requests.size() > 0) ? requests.get(requests.size() - 1) : null;
	}
	
	/**
	 * Counters change on whatever instance is current, including NullReference, and restart at
	 * zero after clear() or create().
	 */
	public static void addClickSuccess()
	{
		instance.clickSuccesses++;
	}
	
	public static void addClickFailed()
	{
		instance.clickFailures++;
	}
	
	public static void addImpressionSuccess()
	{
		instance.impressionSuccesses++;
	}
	
	public static void addImpressionFailed() 
	{
		instance.impressionFailures++;
	}
	
	
	/**
	 * Resets every field to its start state; run from the constructor, so each new instance, null
	 * or live, begins with an empty request list, default white labels, zero counters and no
	 * attached views.
	 */
	protected void clearHelper()
	{
		requests = new ArrayList<PABannerRequestInfo>();

		cache_size = "Cache size";
		page_state = "Landing page load status";
		landing_template_state = "Landing template status";
		ad_display_state = "Ad status";
		location_state = "Location status";
		
		location_statecolor = Color.WHITE;
		ad_display_statecolor = Color.WHITE;
		landing_template_statecolor = Color.WHITE;
		page_statecolor = Color.WHITE;
		cache_sizecolor = Color.WHITE;
		
		clickSuccesses = 0;
		clickFailures = 0;
		
		impressionSuccesses = 0;
		impressionFailures = 0;
		
		cacheSizeTextView = null;
		pageStateTextView = null;
		landingTemplateStateTextView = null;		
		adDisplayStateTextView = null;
		locationStateTextView = null;
	}
}
