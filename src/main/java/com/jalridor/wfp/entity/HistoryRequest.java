package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.historyGet: what was opened ("all_type") and which page.
 */
public class HistoryRequest {
	private String search_type;
	/**
	 * Public fields set directly, since only search_type has a setter.
	 */
	public String itemsLimit;
	public String itemsIndexMin;

	public void setSearch_type(String search_type) {
		this.search_type = search_type;
	}
}
