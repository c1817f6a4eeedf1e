/*
 * Shows an ad banner over a Unity game and reports ad events back to the game's script. Unity
 * calls the static methods. displayAdLayouts sizes and anchors a PALayout, then adds it to the
 * WindowManager as its own window and requests an ad. pauseAdService and resumeAdService act on
 * that same layout. The static fields paLayout and manager carry this state between calls. The
 * current Unity activity is cast to PAAdListener and set as the layout's listener, so its pA_
 * callbacks turn each SDK event into a fixed message string sent through UnityScriptMessenger.
 */
package com.zenretec.unity;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.zenretec.ads.PAAdListener;
import com.zenretec.ads.PACrossPromotion;
import com.zenretec.ads.PALayout;
import com.zenretec.ads.utilities.Log;
import com.zenretec.ads.utilities.Log.LogLevel;
import com.zenretec.ads.utilities.PAUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.StringTokenizer;

public class ZenreTecPlugin extends UnityPlayerActivity implements PAAdListener {
	
	static public final String TAG = "ZenreTecActivity";

	/**
	 * The game's script tells events apart by these exact strings, so both sides must change
	 * together.
	 */
	private static final String UNITY_MESSAGE_AD_RECEIVED = "com.zenretec.adreceived";
	private static final String UNITY_MESSAGE_AD_FAILED = "com.zenretec.adfailed";
	private static final String UNITY_MESSAGE_AD_WILL_PRESENT_FULLSCREEN = "com.zenretec.willpresentfullscreen";
	private static final String UNITY_MESSAGE_AD_WILL_DISMISS_FULLSCREEN = "com.zenretec.diddismissfullscreen";
	
	/**
	 * Every event message is sent to this object name and method name through the messenger built
	 * in onCreate.
	 */
	private static final String UNITY_SCRIPT_TARGET_OBJECT_NAME = "Main Camera";
	private static final String UNITY_SCRIPT_TARGET_METHOD_NAME = "dispatchNativeMessage";
		
	private UnityScriptMessenger scriptMessanger;
	
    /**
     * These are static so that the static methods called from Unity all reach the same layout and
     * window manager. A null paLayout means no ad is on show.
     */
    static PALayout paLayout = null;
    static WindowManager manager = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scriptMessanger = new UnityScriptMessenger(UNITY_SCRIPT_TARGET_OBJECT_NAME, UNITY_SCRIPT_TARGET_METHOD_NAME);
	}
	
	@Override
	protected void onDestroy() {
		// The ad window is taken down before the activity itself is torn down.
		removeAdLayout();
		super.onDestroy();
	}
	
	/**
	 * Stops the ad layout on show and takes its window away, so that neither keeps requesting ads
	 * nor holds the activity.
	 */
	private static void removeAdLayout() {
		if (paLayout != null) {
			paLayout.stopAdService();
			// manager is always set here, because displayAdLayouts assigns it before any layout is
			// created.
			manager.removeView(paLayout);
			paLayout = null;
		}
	}
	
    /**
     * adWidth and adHeight are in density-independent units. For example, 320 at density 1.5
     * becomes 480 pixels, and the cast drops any fraction.
     */
    public static void displayAdLayouts(String gameId, String anchorTag, final boolean isRepeating, int adWidth, int adHeight, final boolean isInstallTrackEnabled, final boolean isDebugEnabled) {
    	
        if (gameId == null) {
            throw new IllegalArgumentException("Game id is null");
        }
        
        if (isDebugEnabled) Log.setLogLevel(LogLevel.Debug);
        
        PAUtil.setUserGameId(gameId);
        
        final Activity activity = UnityPlayer.currentActivity;
        
        manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        
        float pixelDensity = activity.getResources().getDisplayMetrics().density; 
        final int width = (int)(adWidth*pixelDensity);
        final int height = (int)(adHeight*pixelDensity);
        
        // The position starts at 0,0 with gravity 0. FLAG_NOT_FOCUSABLE keeps key focus with the
        // game.
        final LayoutParams params = new LayoutParams(width, height, 0, 0,
    			LayoutParams.TYPE_APPLICATION, LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
        
 	    //Position and Layout: anchor tokens separated by '|' or ' '
        if (anchorTag != null && anchorTag.length() > 0) {
   		    // Each token ORs in one gravity bit; for example, "Bottom|HorCenter" gives BOTTOM |
   		    // CENTER_HORIZONTAL. Unknown tokens are ignored, and a null or empty anchor leaves
   		    // gravity at 0.
   		    StringTokenizer st = new StringTokenizer(anchorTag, "| ");
   	        while (st.hasMoreElements()) {
   	            String token = st.nextElement().toString();
   	            
   	            if (token.equals("Top") || token.equals("PAAdViewAnchorTop")) {
   		    	    params.gravity |= Gravity.TOP;
   		       	} 
   		       	else if (token.equals("Left") || token.equals("PAAdViewAnchorLeft")) {
   		       	    params.gravity |= Gravity.LEFT;
   		       	}
   		       	else if (token.equals("Right") || token.equals("PAAdViewAnchorRight")) {
   		       	    params.gravity |= Gravity.RIGHT;
   		       	}
   		       	else if (token.equals("Bottom") || token.equals("PAAdViewAnchorBottom")) {
   		       	    params.gravity |= Gravity.BOTTOM;
   		       	}
   		       	else if (token.equals("HorCenter") || token.equals("PAAdViewAnchorHorCenter")) {
   		       	    params.gravity |= Gravity.CENTER_HORIZONTAL;
   		       	}
   		       	else if (token.equals("VerCenter") || token.equals("PAAdViewAnchorVerCenter")) {
   		       	    params.gravity |= Gravity.CENTER_VERTICAL;
   		       	}	   		
   	       }
        }
 	    
		// The view and window work is posted to the UI thread. The pixel size and params computed
		// above are captured as finals.
		activity.runOnUiThread(new Runnable() {
            public void run() {
            	if (isInstallTrackEnabled) PACrossPromotion.trackInstallation(activity);
            	
            	// Any earlier layout is removed first, so calling this again replaces the banner
            	// instead of stacking a second window.
            	removeAdLayout();
            	paLayout = new PALayout(activity);
            	
            	paLayout.setMaxWidth(width);
            	paLayout.setMaxHeight(height);

            	//Set the listener so the wrapper can get callbacks of what the SDK is doing.
            	paLayout.setPAAdListener((PAAdListener) activity);
            	paLayout.setPackageId("plugin-package-unity-android");
            	
                // The layout is added to the window before it is asked for an ad.
                manager.addView(paLayout, params);
                
                //Request an ad; isRepeating tells whether the ad keeps repeating.
                paLayout.requestAd(isRepeating);
            }
        });   
    }
    
    /**
     * This does nothing if no layout is on show.
     */
    public static void pauseAdService() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
            	if (paLayout != null) paLayout.pauseAdService();
            }
        }); 
    }
    
    public static void resumeAdService() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
            	if (paLayout != null) paLayout.resumeAdService();
            }
        }); 
    }
    
	/**
	 * The SDK calls these methods because displayAdLayouts set the activity as the layout's
	 * listener.
	 */
	public void pA_RequestAdSuccess() {
		scriptMessanger.sendMessage(UNITY_MESSAGE_AD_RECEIVED);
	}

	public void pA_RequestAdFail() {
		scriptMessanger.sendMessage(UNITY_MESSAGE_AD_FAILED);
	}

	public void pA_WillDismissAdBrowser() {
		scriptMessanger.sendMessage(UNITY_MESSAGE_AD_WILL_DISMISS_FULLSCREEN);
	}

	/**
	 * The same message is sent whatever the value of toAdBrowser.
	 */
	public void pA_WillLeaveActivity(boolean toAdBrowser) {
		scriptMessanger.sendMessage(UNITY_MESSAGE_AD_WILL_PRESENT_FULLSCREEN);
	}
}
