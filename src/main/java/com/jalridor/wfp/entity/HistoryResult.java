package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.historyGet; its fields come with the screens that use it.
 */
public class HistoryResult {

	public Next next;

	public static class Next {
		public String itemsIndexMin;
	}
}
