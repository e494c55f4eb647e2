/*
 * Stand-in for AMap's search SDK RegeocodeAddress (not served): an Android Address's lines and
 * adcode (empty when the geocoder found nothing).
 */
package com.amap.api.services.geocoder;

import android.location.Address;

public class RegeocodeAddress {
	private final Address address;

	RegeocodeAddress(Address address) {
		this.address = address;
	}

	public String getFormatAddress() {
		return GeocodeSearch.format(address);
	}

	public String getAdCode() {
		return GeocodeSearch.adcode(address);
	}
}
