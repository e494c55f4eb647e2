/*
 * Carries the input of a chat-list query: an app id, a paging window, a list category, a search
 * type with its keyword, and an array of document ids. Every value is stored as given through
 * plain getters and setters, with no parsing or checks, so the paging numbers stay strings.
 */
package com.jalridor.wfp.rest;

public class ChatListNewRequest {
	/**
	 * 传入参数APPID
	 */
	private String appid;

	/**
	 * Paging start, kept as text; the same pair of paging fields appears in
	 * ChatListNewResponse.NextEntity.
	 */
	private String itemsIndexMin;
	
	private String itemsLimit;

	/**
	 * 消息列表选择分类
	 */
	private String listType;

	/**
	 * 本地消息id
	 */
	public String[] docIds;
	
	/**
	 * 搜索类型
	 */
	private String search_type;
	
	/**
	 * 搜索关键词
	 */
	private String search_id_user;
	
	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}
	
	public String getSearch_type() {
		return search_type;
	}

	public void setSearch_type(String search_type) {
		this.search_type = search_type;
	}

	public String getSearch_id_user() {
		return search_id_user;
	}

	public void setSearch_id_user(String search_id_user) {
		this.search_id_user = search_id_user;
	}
	
	public String getItemsIndexMin() {
		return itemsIndexMin;
	}

	public void setItemsIndexMin(String itemsIndexMin) {
		this.itemsIndexMin = itemsIndexMin;
	}

	public String getItemsLimit() {
		return itemsLimit;
	}

	public void setItemsLimit(String itemsLimit) {
		this.itemsLimit = itemsLimit;
	}
	
	public String getListType() {
		return listType;
	}

	public void setListType(String listType) {
		this.listType = listType;
	}

	public String[] getDocIds() {
		return docIds;
	}

	public void setDocIds(String[] docIds) {
		this.docIds = docIds;
	}
}
