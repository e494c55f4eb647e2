package com.jalridor.wfp.entity;

import java.util.HashMap;
import java.util.List;

/**
 * Reply of WPService.historyGet: the posts, goods and stores the user opened, newest first, one
 * page of them; itemCount is the number of all, next the request for the following page.
 */
public class HistoryResult {
	private Boolean isSuccess;
	private String message;
	private List<FavouriteItem> items;
	/**
	 * Index and count arrive as strings and must be parsed before arithmetic. itemCount covers all
	 * pages, not this one.
	 */
	public String itemIndexMin;
	public String itemCount;

	public Next next;

	/**
	 * Boxed field, so a missing or null isSuccess counts as failure.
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

	/**
	 * Holds only itemsIndexMin; copy it into HistoryRequest.itemsIndexMin for the following page.
	 */
	public static class Next {
		public String itemsIndexMin;
	}

	public static class FavouriteItem {
		private HashMap<String, Object> feed;
		private HashMap<String, Object> store;
		private HashMap<String, Object> good;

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
}
