/*
 * Provides the WebView that PAAdBrowser shares across visits. It is set up for JavaScript, wide
 * viewport and zoom without on-screen controls, and it starts invisible at full parent size.
 * loadLandingPageTemplate fills it with an ad's landing content from a PALandingInfo: a template
 * with the raw ad response inserted, plain HTML, or a URL. While that content loads,
 * DefaultWebviewClient blocks tel, mailto and market links and reports when a page finishes.
 * PAAdBrowser later replaces that client with its own or with none.
 */
package com.zenretec.ads.implementation.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenretec.ads.implementation.landing.PALandingInfo;
import com.zenretec.ads.statistics.PAAdStatisticsManager;
import com.zenretec.ads.utilities.Log;

public class PAAdSingletonWebview extends WebView
{

    public PAAdSingletonWebview(Context context)
    {
        super(context);

        // Stays invisible until PAAdBrowser adds it to its layout and makes it visible.
        setVisibility(View.INVISIBLE);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        setLayoutParams(layoutParams);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(false);

        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        setScrollbarFadingEnabled(true);
        getSettings().setLoadsImagesAutomatically(true);
    }

    private class DefaultWebviewClient extends WebViewClient
    {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            Log.d("PAAdSingletonWebview on page started loading. Url being loaded is : " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            Log.d("PAAdSingletonWebview on page finished loading. Url being loaded is : " + url);
            // A URL containing "about", such as about:blank, is not reported as a loaded template.
            if (!url.contains("about"))
            {
                PAAdStatisticsManager.setTextInLandingTemplateState("Template Loaded", Color.GREEN);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Log.d("PAAdSingletonWebview should override url loading. Url being loaded is : " + url);
            // Check for mail to, market and telephone calls in html templates
            // or raw response
            if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("market:"))
            {
                Log.d("Bad template url");
                stopLoading();
                return true;
            }
            return false;
        }

    }

    public boolean loadLandingPageTemplate(PALandingInfo landingInfo, String rawResponse)
    {
        boolean ret = true;
        // Replaces whatever client the browser left, so the template's page events go to
        // DefaultWebviewClient.
        setWebViewClient(new DefaultWebviewClient());
        if (landingInfo != null)
        {
            Log.d("Loading landing info for ad network : " + landingInfo.networkId);
            Log.d("Landing info type : " + landingInfo.type);
            
            if (landingInfo.type.equals("template"))
            {
            	Log.d("Landing type is equal to key template");
                if (rawResponse != null)
                {
                	// Rewrites each closing script tag, in any letter case, to <\/ form, so the
                	// raw response cannot end a script block of the template early. For example,
                	// </SCRIPT> becomes <\/SCRIPT>.
                	rawResponse = rawResponse.replaceAll("(?i)</(script)", "<\\\\/$1");
                    Log.d("rawResponse" + rawResponse);
                    String htmlPage = landingInfo.data;
                    if (htmlPage != null)
                    {
                        // Every ${pa.raw_response} placeholder is replaced literally.
                        htmlPage = htmlPage.replace("${pa.raw_response}", rawResponse);
                        Log.d("htmlPage " + htmlPage);
                        loadDataWithBaseURL(null, htmlPage, "text/html", "utf-8", null);
                        Log.d("PA ", "loadLandingPageTemplate Is true");
                    }
                    else
                    {
                        Log.d("Can't construct html page");
                        Log.d("PA ", "loadLandingPageTemplate Is false");
                        ret = false;
                    }
                }
                else
                {
                    Log.d("Can't construct raw response string");
                    Log.d("PA ", "loadLandingPageTemplate Is false");
                    PAAdStatisticsManager.setTextInLandingTemplateState("Error loading template", Color.RED);
                    ret = false;
                }
            }
            else if (landingInfo.type.equals("html"))
            {
                Log.d("Load the html type landing page of landing info");
                String html = landingInfo.data;
                // The html data is loaded even when it is null; only the template type checks for
                // missing data.
                loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                Log.d("PA ", "loadLandingPageTemplate Is true");
            }
            else if (landingInfo.type.equals("url"))
            {
                Log.d("Load the url in landing info");
                String url = landingInfo.data;
                Log.d("Landing info data" + landingInfo.data);
                loadUrl(url);
                Log.d("PA ", "loadLandingPageTemplate Is true");
            }
            else
            {
                Log.d("PA ", "Unexpected landing type. loadLandingPageTemplate Is false");
                ret = false;
            }
        }
        else
        {
            Log.d("PA ", "No landing info for ad");
            PAAdStatisticsManager.setTextInLandingTemplateState("No Landing info", Color.WHITE);
            ret = false;
        }
        // True when content was handed to the WebView, which then loads it asynchronously. False
        // for null info, an unknown type, or a template missing its raw response or page data.
        return ret;
    }
}
