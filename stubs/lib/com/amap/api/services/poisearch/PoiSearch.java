/*
 * Stand-in for AMap's search SDK PoiSearch (the AMap search SDK is not served): the places around a
 * point are those Android's Geocoder gives for it within the bound's radius, nearest first, a page
 * at a time, on a worker thread, answered on the main thread (rCode 0, or 1 when the geocoder
 * failed). AMap's keyword, category and city have no Geocoder counterpart. A place's adcode is
 * read from its Address's extras ("adcode").
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		private int pageSize = 20;
		private int pageNum;

		public Query(String keyword, String category, String city) {
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	public static class SearchBound {
		private final LatLonPoint center;
		private final int radius;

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
		new Thread() {
			public void run() {
				PoiResult result = null;
				try {
					List<PoiItemDetail> near = new ArrayList<PoiItemDetail>();
					List<Address> list = new Geocoder(context).getFromLocation(b.center.getLatitude(),
							b.center.getLongitude(), q.pageSize * (q.pageNum + 1));
					for (Address a : list == null ? new ArrayList<Address>() : list) {
						float[] d = new float[1];
						Location.distanceBetween(b.center.getLatitude(), b.center.getLongitude(), a.getLatitude(), a.getLongitude(), d);
						if (d[0] <= b.radius) {
							PoiItemDetail p = new PoiItemDetail(String.valueOf(near.size()), new LatLonPoint(a.getLatitude(), a.getLongitude()),
									a.getFeatureName(), a.getAddressLine(0));
							p.setAdCode(a.getExtras() == null ? null : a.getExtras().getString("adcode"));
							near.add(p);
						}
					}
					int from = Math.min(near.size(), q.pageSize * q.pageNum);
					result = new PoiResult(q, (near.size() + q.pageSize - 1) / q.pageSize,
							near.subList(from, Math.min(near.size(), from + q.pageSize)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				final PoiResult r = result;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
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
