/*
 * Stand-in for AMap's search SDK PoiResult (the AMap search SDK is not served): one page of places.
 */
package com.amap.api.services.poisearch;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {
	private final PoiSearch.Query query;
	private final int pageCount;
	private final List<PoiItemDetail> pois;

	PoiResult(PoiSearch.Query query, int pageCount, List<PoiItemDetail> pois) {
		this.query = query;
		this.pageCount = pageCount;
		this.pois = pois;
	}

	public PoiSearch.Query getQuery() {
		return query;
	}

	public int getPageCount() {
		return pageCount;
	}

	public List<PoiItemDetail> getPois() {
		return pois;
	}

	/** Cities to search in when nothing was found: none here. */
	public List<String> getSearchSuggestionCitys() {
		return new ArrayList<String>();
	}
}
