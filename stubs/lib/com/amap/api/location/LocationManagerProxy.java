/*
 * Stand-in for AMap's location SDK LocationManagerProxy (the AMap location SDK is not served):
 * hands on to Android's LocationManager (network provider, else GPS) and turns each fix into an
 * AMapLocation whose address (and adcode, from the Address's extras "adcode") comes from Android's
 * Geocoder (one for the app, shared with the place search stand-ins, so that a host can give it its places).
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

public class LocationManagerProxy {

	private final Context context;
	private final LocationManager manager;
	private LocationListener listener;
	private String adCode;

	private static Geocoder geocoder;

	/** The app's Geocoder, which the location and place search stand-ins ask. */
	public static synchronized Geocoder geocoder(Context context) {
		if (geocoder == null) {
			geocoder = new Geocoder(context.getApplicationContext());
		}
		return geocoder;
	}

	private LocationManagerProxy(Context context) {
		this.context = context;
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** provider "lbs" is AMap's network location: Android's network provider here. */
	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener amapListener) {
		removeUpdates();
		listener = new LocationListener() {
			public void onLocationChanged(Location location) {
				AMapLocation fix = new AMapLocation(location, address(location), 0);
				fix.adCode = adCode;
				amapListener.onLocationChanged(fix);
			}

			public void onStatusChanged(String p, int status, Bundle extras) {
				amapListener.onStatusChanged(p, status, extras);
			}

			public void onProviderEnabled(String p) {
				amapListener.onProviderEnabled(p);
			}

			public void onProviderDisabled(String p) {
				amapListener.onProviderDisabled(p);
			}
		};
		// The provider argument is ignored here; AMap's proxy uses GPS when asked for "gps".
		String p = manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)
				? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
		try {
			manager.requestLocationUpdates(p, minTime, minDistance, listener, Looper.getMainLooper());
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	private String address(Location location) {
		try {
			List<Address> list = geocoder(context).getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (list != null && !list.isEmpty()) {
				Address a = list.get(0);
				adCode = a.getExtras() == null ? null : a.getExtras().getString("adcode");
				StringBuilder s = new StringBuilder();
				for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
					s.append(a.getAddressLine(i));
				}
				return s.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener amapListener) {
		requestLocationData(provider, minTime, minDistance, amapListener);
	}

	public void removeUpdates(AMapLocationListener amapListener) {
		removeUpdates();
	}

	/**
	 * Ignored here; in AMap's proxy this adds GPS to network location.
	 */
	public void setGpsEnable(boolean enable) {
	}

	private void removeUpdates() {
		if (listener != null) {
			manager.removeUpdates(listener);
			listener = null;
		}
	}

	public void destory() {
		removeUpdates();
	}
}
