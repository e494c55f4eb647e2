/*
 * Stand-in for AMap's search SDK PoiItemDetail (the AMap search SDK is not served): one place found
 * by a search: id, point, title, snippet and adcode.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;

public class PoiItemDetail {
	private final LatLonPoint point;
	private final String title;
	private final String snippet;
	private String adCode;

	public PoiItemDetail(String id, LatLonPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getAdCode() {
		return adCode;
	}

	public void setAdCode(String adCode) {
		this.adCode = adCode;
	}
}
