package com.jalridor.wfp.model;

/**
 * A contact of the buddy list: user id, name, icon URL, status message, time of the last chat and
 * the unread badge text.
 */
public class Buddy {

	private String userId;
	private String name;
	private String icon;
	private String statusMsg;
	/**
	 * lastChatTime and bubbleText are kept as the received strings; nothing here parses them.
	 */
	private String lastChatTime;
	private String bubbleText;

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getStatusMsg() {
		return statusMsg;
	}

	public String getLastChatTime() {
		return lastChatTime;
	}

	public String getBubbleText() {
		return bubbleText;
	}
}
