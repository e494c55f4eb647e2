/*
 * Stand-in for AMap's search SDK GeocodeSearch (the AMap search SDK is not served): geocoding and
 * reverse geocoding through Android's Geocoder (the app's one, LocationManagerProxy.geocoder), on a worker thread, answered on the main thread
 * (rCode 0 = found, 1 = the geocoder failed). AMap's city limit has no Geocoder counterpart. An
 * Address's adcode is read from its extras ("adcode").
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import com.amap.api.location.LocationManagerProxy;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Context context;
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		this.context = context;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		new Thread() {
			public void run() {
				RegeocodeResult result = null;
				try {
					List<Address> list = LocationManagerProxy.geocoder(context).getFromLocation(query.getPoint().getLatitude(),
							query.getPoint().getLongitude(), 1);
					result = new RegeocodeResult(new RegeocodeAddress(list == null || list.isEmpty() ? null : list.get(0)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				final RegeocodeResult r = result;
				post(new Runnable() {
					public void run() {
						listener.onRegeocodeSearched(r, r == null ? 1 : 0);
					}
				});
			}
		}.start();
	}

	public void getFromLocationNameAsyn(final GeocodeQuery query) {
		new Thread() {
			public void run() {
				GeocodeResult result = null;
				try {
					List<GeocodeAddress> found = new ArrayList<GeocodeAddress>();
					List<Address> list = LocationManagerProxy.geocoder(context).getFromLocationName(query.getLocationName(), 10);
					for (Address a : list == null ? new ArrayList<Address>() : list) {
						found.add(new GeocodeAddress(a));
					}
					result = new GeocodeResult(query, found);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final GeocodeResult r = result;
				post(new Runnable() {
					public void run() {
						listener.onGeocodeSearched(r, r == null ? 1 : 0);
					}
				});
			}
		}.start();
	}

	private void post(Runnable r) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	/** The address lines of an Address, joined. */
	static String format(Address a) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; a != null && i <= a.getMaxAddressLineIndex(); i++) {
			s.append(a.getAddressLine(i));
		}
		return s.toString();
	}

	static String adcode(Address a) {
		return a == null || a.getExtras() == null ? null : a.getExtras().getString("adcode");
	}
}
