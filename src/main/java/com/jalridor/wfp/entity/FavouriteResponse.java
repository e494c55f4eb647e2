package com.jalridor.wfp.entity;

import java.util.HashMap;
import java.util.List;

/**
 * Reply of WPService.getFavourites: one page of favourites, each a post (feed), a good or a store,
 * and next, the request for the following page (null on the last one).
 */
public class FavouriteResponse {
	private Boolean isSuccess;
	private String message;
	private List<FavouriteItem> items;
	private Next next;

	/**
	 * Boxed field, so a missing or null isSuccess counts as failure and never throws.
	 */
	public boolean isSuccess() {
		return isSuccess != null && isSuccess;
	}

	public String getMessage() {
		return message;
	}

	public List<FavouriteItem> getItems() {
		return items;
	}

	public Next getNext() {
		return next;
	}

	/**
	 * Tell the kind by which of feed, store and good is non-null. The maps hold the item's JSON
	 * untyped.
	 */
	public static class FavouriteItem {
		private String id;
		private HashMap<String, Object> feed;
		private HashMap<String, Object> store;
		private HashMap<String, Object> good;

		public String getId() {
			return id;
		}

		public HashMap<String, Object> getFeed() {
			return feed;
		}

		public HashMap<String, Object> getStore() {
			return store;
		}

		public HashMap<String, Object> getGood() {
			return good;
		}
	}

	/**
	 * Mirrors FavouriteRequest's three fields, so its values copy straight into the next request.
	 */
	public static class Next {
		private String search_type;
		private String itemsLimit;
		private String itemsIndexMin;

		public String getSearch_type() {
			return search_type;
		}

		public String getItemsLimit() {
			return itemsLimit;
		}

		public String getItemsIndexMin() {
			return itemsIndexMin;
		}
	}
}
