/*
 * Stand-in for AMap's search SDK GeocodeQuery (not served): a place name (and AMap's city limit).
 */
package com.amap.api.services.geocoder;

public class GeocodeQuery {
	private final String locationName;

	public GeocodeQuery(String locationName, String city) {
		this.locationName = locationName;
	}

	public String getLocationName() {
		return locationName;
	}
}
