/*
 * Supplies everything PAAdServerAPIManager reads when building request parameters: the context,
 * app identifiers, device and IP-based location, banner size, and optional target and testing
 * maps. The manager queries it on every request.
 */
package com.zenretec.ads.implementation.network;

import android.content.Context;
import android.location.Location;

import com.zenretec.ads.implementation.location.PAAdLocationInfo;

import java.util.Map;

public interface ServerAPIDataSource {
    public String getGameId();
    public String getPackageID();
    public Location getLocation();
    public int getBannerWidth();
    public int getBannerHeight();
    public PAAdLocationInfo getLocationInfo();
    public Context getContext();
    public Map<String, Object> getTargetParams();
    public Map<String, Object> getTestingParams();
}
