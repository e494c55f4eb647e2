package com.jalridor.wfp.rest;

import java.util.List;

/**
 * Reply of WPService.getTabs: an error code (0 = OK), the success flag and the tabs of the chat list.
 */
public class TabResponse {

	private int error;
	/**
	 * Boxed, so it is null when the reply has no isSuccess; check before unboxing.
	 */
	private Boolean isSuccess;
	private List<TabInfo> tabs;

	public int getError() {
		return error;
	}

	public Boolean getIsSuccess() {
		return isSuccess;
	}

	public List<TabInfo> getTabs() {
		return tabs;
	}
}
