/*
 * Stand-in for AMap's location SDK listener (the AMap location SDK is not served): Android's
 * LocationListener plus the AMap fix.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
