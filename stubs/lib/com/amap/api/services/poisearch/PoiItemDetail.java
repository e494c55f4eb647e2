/*
 * Stand-in for AMap's search SDK PoiItemDetail (the AMap search SDK is not served): one place
 * found by a search, its name and address.
 */
package com.amap.api.services.poisearch;

public class PoiItemDetail {

	private final String title, snippet;

	public PoiItemDetail(String title, String snippet) {
		this.title = title;
		this.snippet = snippet;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
