package com.zenretec.ads.utilities;

import android.content.Context;
import android.webkit.WebView;

public class WebUtils {
	
	private static String userAgentString;
	
	//User agent string returned when the WebView one cannot be detected
	private static final String FALLBACK_USER_AGENT =
		"Mozilla/5.0 (Linux; U; Android 2.3.1; en-us; sdk Build/GSI11) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
	
	/**
	 * Returns a user agent string to send along with web requests.
	 */
	public static String getUserAgentString(Context context) {
		
        // The detected value is cached in a static field, so the WebView is only built once a
        // detection succeeds.
        if (userAgentString == null) {
            try {
                // Building a WebView needs a Context and may throw; any failure is logged and
                // falls through to the null check below.
                userAgentString = new WebView(context).getSettings().getUserAgentString();
            } catch (Exception e) {
                Log.logException(e, "Unable to detect user agent");
            }
            // The fallback is returned but never cached, so the field stays null.
            if (userAgentString == null) {
                // Fall back on a fixed Android browser user agent; detection is retried on the next call.
            	return FALLBACK_USER_AGENT;
            }
        }
        return userAgentString;
    }
}
