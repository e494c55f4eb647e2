/*
 * Stand-in for AMap's search SDK GeocodeResult (not served): the places found for a query.
 */
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {
	private final GeocodeQuery query;
	private final List<GeocodeAddress> list;

	GeocodeResult(GeocodeQuery query, List<GeocodeAddress> list) {
		this.query = query;
		this.list = list;
	}

	public GeocodeQuery getGeocodeQuery() {
		return query;
	}

	public List<GeocodeAddress> getGeocodeAddressList() {
		return list;
	}
}
