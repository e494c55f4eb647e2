/*
 * Stand-in for AMap's location SDK fix (the AMap location SDK is not served): an Android Location
 * with the street address Android's Geocoder gives for it, and an error code (0 = a fix).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private final String address;
	private final AMapLocException exception;
	String adCode;

	public AMapLocation(Location location, String address, int errorCode) {
		super(location);
		this.address = address;
		this.exception = new AMapLocException(errorCode);
	}

	public AMapLocation(String provider) {
		this(new Location(provider), null, 0);
	}

	public String getAdCode() {
		return adCode;
	}

	public String getAddress() {
		return address;
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	public static class AMapLocException {
		private final int errorCode;

		AMapLocException(int errorCode) {
			this.errorCode = errorCode;
		}

		public int getErrorCode() {
			return errorCode;
		}
	}
}
