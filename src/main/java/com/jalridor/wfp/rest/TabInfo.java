package com.jalridor.wfp.rest;

/**
 * One tab of the chat list: its name, the URL of its icon and the list type its chats are asked with.
 */
public class TabInfo {

	/**
	 * listType is sent back unchanged in a ChatRequest to fetch this tab's chats.
	 */
	private String listType;
	private String name;
	private String icon;

	public String getListType() {
		return listType;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}
}
