/*
 * Stand-in for AMap's search SDK place search (the AMap search SDK is not served): hands on to
 * Android's Geocoder (the app's one, LocationManagerProxy.geocoder), whose places near the bound's centre are the result, a page at a time;
 * the listener hears of it on the main thread (code 0, or 1 when the search failed). A place's adcode is its
 * Address's extra "adcode".
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int code);

		void onPoiItemDetailSearched(PoiItemDetail detail, int code);
	}

	public static class Query {
		final String keyword, type, city;
		int pageSize = 20, pageNum;

		public Query(String keyword, String type, String city) {
			this.keyword = keyword;
			this.type = type;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	public static class SearchBound {
		final LatLonPoint center;
		final int radius;

		public SearchBound(LatLonPoint center, int radius) {
			this.center = center;
			this.radius = radius;
		}
	}

	private final Context context;
	private Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.context = context;
		this.query = query;
	}

	public void setQuery(Query query) {
		this.query = query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		final Query q = query;
		final SearchBound b = bound;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				PoiResult result = null;
				try {
					// Keyword, type, city and radius go unused; a page is the places nearest the
					// centre. With no bound this ends in code 1, where AMap searches the keyword
					// in the city.
					int from = q.pageNum * q.pageSize;
					List<Address> found = LocationManagerProxy.geocoder(context).getFromLocation(b.center.getLatitude(),
							b.center.getLongitude(), from + q.pageSize);
					ArrayList<PoiItemDetail> page = new ArrayList<PoiItemDetail>();
					for (int i = from; found != null && i < found.size(); i++) {
						Address a = found.get(i);
						PoiItemDetail p = new PoiItemDetail(String.valueOf(i), a.hasLatitude() ? new LatLonPoint(a.getLatitude(), a.getLongitude()) : null,
								a.getFeatureName() != null ? a.getFeatureName() : a.getAddressLine(0), a.getAddressLine(0));
						p.setAdCode(a.getExtras() == null ? null : a.getExtras().getString("adcode"));
						page.add(p);
					}
					int total = found == null ? 0 : found.size();
					result = new PoiResult(q, (total + q.pageSize - 1) / q.pageSize, page);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final PoiResult r = result;
				main.post(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.onPoiSearched(r, r == null ? 1 : 0);
						}
					}
				});
			}
		}.start();
	}
}
