/*
 * Reports an app installation to the ad server once, using PAAdServerAPIManager with this object
 * acting as its ServerAPIDataSource. The static trackInstallation creates a single shared
 * instance, reads a boolean flag from the "ZenreTecAds" preferences and starts the asynchronous
 * request only when the flag is not yet true. A finished request writes and saves the flag. A
 * finished or failed request clears the shared instance so that a later call can start over, which
 * after a failure means a new request. Apart from context and game id, the data-source answers are
 * null or zero.
 */
package com.zenretec.ads;

import android.content.Context;
import android.location.Location;

import com.zenretec.ads.implementation.location.PAAdLocationInfo;
import com.zenretec.ads.implementation.network.PAAdServerAPIManager;
import com.zenretec.ads.implementation.network.RequestAdapter;
import com.zenretec.ads.implementation.network.ServerAPIDataSource;
import com.zenretec.ads.implementation.network.ServerRequest;
import com.zenretec.ads.utilities.Debug;
import com.zenretec.ads.utilities.Log;
import com.zenretec.ads.utilities.PAUtil;
import com.zenretec.ads.utilities.Preferences;

import java.util.Map;

public class PACrossPromotion implements ServerAPIDataSource
{
	/** Static fields */
	
	private static final String KEY_TRACK_INSTALL_FLAG = "install_track";
	
	
	/** Fields */
	
	private Context context;
	private String gameId;
	private PAAdServerAPIManager serverManager;
	
	/**
	 * Non-null from creation until a request finishes or fails; when the flag was already set or
	 * starting threw, no callback clears it, so later static calls return at once for the rest of
	 * the process.
	 */
	private static PACrossPromotion sharedInstance;
	
	
	/** Methods */
	
	public static void trackInstallation(final Context context) 
	{
		// A null game id makes the constructor throw before sharedInstance is assigned, so the
		// exception reaches the caller and the field stays null.
		String gameId = PAUtil.getGameId(context);
		
		// A repeated call while a request is pending finds the instance and starts no second
		// request, since the flag is only set on finish.
		if (sharedInstance == null) {
			sharedInstance = new PACrossPromotion(context, gameId);
			sharedInstance.trackInstallation();
		}
	}
	
	private void destroy() 
	{
		sharedInstance = null;
	}
	
	private PACrossPromotion(final Context context, final String gameId)
	{
		if (context == null) throw new IllegalArgumentException("Context is null");
		if (gameId == null) throw new IllegalArgumentException("Game id is null");
		
		this.context = context;
		this.gameId = gameId;
		// The manager is given this object as its data source, so it can query getContext,
		// getGameId and the other data-source methods.
		this.serverManager = new PAAdServerAPIManager(this);
	}
	
	private void trackInstallation() 
	{
		Log.d("Started install tracking request");
		
		try
		{
			if (!isInstallationTracked()) startTrackInstallationRequest();
		} 
		catch(Exception ex)
		{
			Log.logException(ex, "Unable to complete installation tracking"); 
		}
	}
	
	private void startTrackInstallationRequest()
	{
		if (serverManager != null) 
		{
			serverManager.asyncTrackInstallationRequest(new RequestAdapter() 
			{
				public void onRequestFinish(final ServerRequest request)
				{
					onTrackInstallationRequestFinish(request);
				}
				
				public void onRequestFailed(ServerRequest request, Exception ex)
				{
					onTrackInstallationRequestFailed(request, ex);
				}
			});
		}
	}
	
	private void onTrackInstallationRequestFinish(ServerRequest request)
	{
		Log.d("Installation tracking request finished");
		
		// Any finished request counts as a tracked installation.
		setInstallationTracked();
		
		destroy();
	}
	
	private void onTrackInstallationRequestFailed(ServerRequest request, Exception ex)
	{
		Log.e("Installation tracking request failed");
		
		destroy();
	}
	
	private boolean isInstallationTracked()
	{
		Preferences prefs = Preferences.open(context, "ZenreTecAds");
		
		Debug.assertNotNull(prefs, "prefs");
		
		// Null preferences read as not tracked, so the request still goes ahead.
		return prefs != null && prefs.getBoolean(KEY_TRACK_INSTALL_FLAG);
	}
	
	private void setInstallationTracked()
	{
		Preferences prefs = Preferences.open(context, "ZenreTecAds");
		
		Debug.assertNotNull(prefs, "prefs");
		
		if (prefs != null)
		{
			prefs.putBoolean(KEY_TRACK_INSTALL_FLAG, true);
			prefs.save();
		}
	}
	
	@Override
	public Context getContext() 
	{
		return context;
	}

	@Override
	public String getGameId() 
	{
		return gameId;
	}

	@Override
	public String getPackageID() 
	{
		return null;
	}

	@Override
	public Location getLocation() 
	{
		return null;
	}

	@Override
	public int getBannerWidth() 
	{
		return 0;
	}

	@Override
	public int getBannerHeight() 
	{
		return 0;
	}

	@Override
	public PAAdLocationInfo getLocationInfo()
	{
		return null;
	}



	@Override
	public Map<String, Object> getTargetParams() 
	{
		return null;
	}

	@Override
	public Map<String, Object> getTestingParams() 
	{
		return null;
	}
}
