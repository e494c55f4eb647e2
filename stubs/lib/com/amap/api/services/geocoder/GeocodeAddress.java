/*
 * Stand-in for AMap's search SDK GeocodeAddress (not served): one place an Android Address gives.
 */
package com.amap.api.services.geocoder;

import android.location.Address;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeAddress {
	private final Address address;

	GeocodeAddress(Address address) {
		this.address = address;
	}

	public LatLonPoint getLatLonPoint() {
		return new LatLonPoint(address.getLatitude(), address.getLongitude());
	}

	public String getAdcode() {
		return GeocodeSearch.adcode(address);
	}

	public String getFormatAddress() {
		return GeocodeSearch.format(address);
	}
}
