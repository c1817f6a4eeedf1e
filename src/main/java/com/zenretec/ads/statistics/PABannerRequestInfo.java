package com.zenretec.ads.statistics;

/**
 * What one ad request went through: its timings, its ad network and how its banner and landing
 * page did. Durations are in seconds, -1 when not measured.
 */
public class PABannerRequestInfo
{
	/**
	 * Each phase has its own stopwatch, so the three timings run apart and stopping one never ends
	 * another.
	 */
	private PAAdStopWatch bannerStopWatch = new PAAdStopWatch();
	private PAAdStopWatch pageStopWatch = new PAAdStopWatch();
	private PAAdStopWatch closeStopWatch = new PAAdStopWatch();
	
	/**
	 * Package-private so that the list adapter reads it directly. It stays null until setAdNetwork
	 * is called.
	 */
	String adNetwork;
	/**
	 * Null until the banner succeeds or fails.
	 */
	Boolean bannerSuccess;
	/**
	 * Only ever set to true, so once the page fails it stays failed for this request.
	 */
	boolean pageFailed;
	
	public void startBannerStopWatch()
	{
		bannerStopWatch.start();
	}
	
	public void stopBannerStopWatch()
	{
		bannerStopWatch.stop();
	}
	
	public void startPageStopWatch()
	{
		pageStopWatch.start();
	}
	
	public void stopPageStopWatch()
	{
		pageStopWatch.stop();
	}
	
	public void startCloseStopWatch()
	{
		closeStopWatch.start();
	}
	
	public void stopCloseStopWatch()
	{
		closeStopWatch.stop();
	}
	
	public double getBannerRequestDuration()
	{
		return bannerStopWatch.getDuration();
	}
	
	public double getPageLoadDuration()
	{
		return pageStopWatch.getDuration();
	}
	
	public double getPageCloseDuration()
	{
		return closeStopWatch.getDuration();
	}
	
	public void setAdNetwork(String adNetwork)
	{
		this.adNetwork = adNetwork;
	}
	
	public void setBannerSuccess()
	{
		bannerSuccess = true;
	}
	
	public void setBannerFailed()
	{
		bannerSuccess = false;
	}
	
	public void setPageFailed()
	{
		pageFailed = true;
	}
}
