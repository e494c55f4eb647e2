/*
 * Stand-in for AMap's search SDK Inputtips (not served): suggestions for typed text, being the
 * names of the places Android's Geocoder (LocationManagerProxy.geocoder) finds for it (feature name, else the first address
 * line), on a worker thread, answered on the main thread (rCode 0, or 1 when the geocoder failed).
 */
package com.amap.api.services.help;

import android.content.Context;
import android.location.Address;
import com.amap.api.location.LocationManagerProxy;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tips, int rCode);
	}

	private final Context context;
	private final InputtipsListener listener;

	public Inputtips(Context context, InputtipsListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void requestInputtips(final String keyword, String city) throws AMapException {
		if (keyword == null) {
			throw new AMapException("无效的参数");
		}
		new Thread() {
			public void run() {
				final List<Tip> tips = new ArrayList<Tip>();
				int code = 0;
				try {
					List<Address> list = keyword.trim().isEmpty() ? null : LocationManagerProxy.geocoder(context).getFromLocationName(keyword, 10);
					for (Address a : list == null ? new ArrayList<Address>() : list) {
						tips.add(new Tip(a.getFeatureName() != null ? a.getFeatureName() : a.getAddressLine(0)));
					}
				} catch (Exception e) {
					e.printStackTrace();
					code = 1;
				}
				final int rCode = code;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						listener.onGetInputtips(tips, rCode);
					}
				});
			}
		}.start();
	}
}
