// Host stand-in for the phone's geocoding service: Robolectric's Geocoder shadow keeps its answers per
// Geocoder object, so the places a test or the start command gives are kept here for every Geocoder.
package com.jalridor.wfp.host;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Geocoder answers from {@link #places}: by a point the nearest first, by a name those that hold it. */
@Implements(Geocoder.class)
public class ShadowPlaces {
	public static final List<Address> places = new ArrayList<Address>();

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(final double latitude, final double longitude, int maxResults) {
		List<Address> list = new ArrayList<Address>(places);
		Collections.sort(list, (a, b) -> Float.compare(distance(a, latitude, longitude), distance(b, latitude, longitude)));
		return list.subList(0, Math.min(maxResults, list.size()));
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int maxResults) {
		List<Address> list = new ArrayList<Address>();
		for (Address a : places) {
			if (list.size() < maxResults && (String.valueOf(a.getFeatureName()).contains(name) || String.valueOf(a.getAddressLine(0)).contains(name))) {
				list.add(a);
			}
		}
		return list;
	}

	static float distance(Address a, double latitude, double longitude) {
		float[] d = new float[1];
		Location.distanceBetween(a.getLatitude(), a.getLongitude(), latitude, longitude, d);
		return d[0];
	}
}
