package com.jalridor.wfp.rest;

/**
 * JSON body of WPService.getChatForum and getStoresCustomChatForum: the chat, the token of the
 * last push for it, and the newest message id already held (only newer ones come back).
 */
public class ChatForumRequest {

	/**
	 * These fields have no getters; only the JSON converter reads them. A field left unset stays
	 * null.
	 */
	private String docId;
	private String token;
	private String maxId;

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setMaxId(String maxId) {
		this.maxId = maxId;
	}
}
