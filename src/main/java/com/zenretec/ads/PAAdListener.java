/*
 * Callbacks reporting ad success, failure, leaving the activity and closing the ad browser.
 */
package com.zenretec.ads;

public interface PAAdListener {
    public void pA_RequestAdSuccess();
    public void pA_RequestAdFail();
    public void pA_WillLeaveActivity(boolean fromBanner);
    public void pA_WillDismissAdBrowser();
}
