/*
 * Measures elapsed seconds between start() and stop() using calendar timestamps.
 */
package com.zenretec.ads.statistics;

import com.zenretec.ads.utilities.Log;

import java.util.Calendar;

public class PAAdStopWatch
{
	private Calendar startDate = null;
	/**
	 * Stays -1 until stop() runs after start(); stop() without start() leaves it unchanged.
	 */
	private double duration = -1;

	/**
	 * Requires start() first, since startDate is null until then.
	 */
	protected String getStartDate()
	{
		return startDate.toString();
	}
	
	protected double getDuration()
	{
		return duration;
	}
	
	protected void start()
	{
		startDate = Calendar.getInstance();
	}
	
	protected void stop()
	{
		Calendar endDate = Calendar.getInstance();
		
		Log.d("Start date exists : " + (startDate != null));
		
		if(startDate != null)
		{	
			try
			{
				long startMilliseconds = startDate.getTimeInMillis();
				long endMilliseconds = endDate.getTimeInMillis();
				
				// Milliseconds to seconds, e.g. start 1000 and end 3500 gives 2.5.
				duration = (endMilliseconds - startMilliseconds) / 1000.0;
			}
			catch(IllegalArgumentException e)
			{
				Log.logException(e);
			}
		}
	}	
}
