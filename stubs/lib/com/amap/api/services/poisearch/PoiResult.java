/*
 * Stand-in for AMap's search SDK result (the AMap search SDK is not served): one page of places
 * found for a query.
 */
package com.amap.api.services.poisearch;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {

	private final PoiSearch.Query query;
	private final int pageCount;
	private final ArrayList<PoiItemDetail> pois;

	PoiResult(PoiSearch.Query query, int pageCount, ArrayList<PoiItemDetail> pois) {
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

	public ArrayList<PoiItemDetail> getPois() {
		return pois;
	}

	public List<String> getSearchSuggestionCitys() {
		// Always empty here; AMap fills it with suggested cities.
		return new ArrayList<String>();
	}
}
