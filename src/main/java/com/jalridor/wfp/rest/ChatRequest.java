package com.jalridor.wfp.rest;

/**
 * JSON body of WPService.getChats: the list type of the tab whose chats are asked for.
 */
public class ChatRequest {

	/**
	 * The only field of the body. It is fixed in the constructor.
	 */
	private String listType;

	public ChatRequest(String listType) {
		this.listType = listType;
	}
}
