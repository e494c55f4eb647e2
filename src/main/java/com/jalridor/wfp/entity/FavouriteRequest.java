package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.getFavourites: which favourites ("all_type", "goods", "stores", "feeds") and
 * which page.
 */
public class FavouriteRequest {
	private String search_type;
	/**
	 * Page size and first index go as strings. For the following page, copy them from
	 * FavouriteResponse.Next.
	 */
	private String itemsLimit;
	private String itemsIndexMin;

	public void setSearch_type(String search_type) {
		this.search_type = search_type;
	}

	public void setItemsLimit(String itemsLimit) {
		this.itemsLimit = itemsLimit;
	}

	public void setItemsIndexMin(String itemsIndexMin) {
		this.itemsIndexMin = itemsIndexMin;
	}
}
