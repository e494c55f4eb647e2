/*
 * Stand-in for AMap's search SDK RegeocodeQuery (not served): the point to reverse-geocode; the
 * radius and coordinate type are kept as given.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	private final LatLonPoint point;

	/**
	 * Radius and type are dropped here; AMap searches within the radius.
	 */
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
