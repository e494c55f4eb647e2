/*
 * Holds the result of a chat-list query: a success flag, message and error text, counts and a
 * load-more marker, the ChatNewListInfo entries inside Other, and in NextEntity the search and
 * paging fields that mirror ChatListNewRequest. Fields are only set and read through accessors;
 * nothing here fills or checks them.
 */
package com.jalridor.wfp.rest;

import com.jalridor.wfp.chatnew.db.ChatNewListInfo;

import java.util.List;

public class ChatListNewResponse {
	/**
	 * 消息个数
	 */
	private String unreadCount;

	/**
	 * 上拉加载
	 */
	private String loadMore;

	private Other other;

	/**
	 * Under JavaBeans naming, the accessor pair isSuccess()/setSuccess describes a property called
	 * success, not isSuccess.
	 */
	private boolean isSuccess;

	/**
	 * 提示信息
	 */
	private String message;

	/**
	 * 接口报错的提示信息
	 */
	private String error;

	/**
	 * 搜索参数
	 */
	private NextEntity next;

	public String getLoadMore() {
		return loadMore;
	}

	public void setLoadMore(String loadMore) {
		this.loadMore = loadMore;
	}

	public NextEntity getNext() {
		return next;
	}

	public void setNext(NextEntity next) {
		this.next = next;
	}

	public String getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(String unreadCount) {
		this.unreadCount = unreadCount;
	}

	public String getMessage() {
		return message;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Other getOther() {
		return other;
	}

	public void setOther(Other other) {
		this.other = other;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	/**
	 * Non-static inner class, so an instance needs an enclosing response, as in response.new
	 * NextEntity().
	 */
	public class NextEntity {

		/**
		 * 搜索类型
		 */
		private String search_type;
		
		/**
		 * 搜索关键字
		 */
		private String search_id_user;
		
		private String itemsIndexMin;
		
		private String itemsLimit;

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

	}

	/**
	 * Also a non-static inner class; its unreadCount and loadMore are separate from the outer
	 * fields of the same names, and nothing here keeps the two pairs equal.
	 */
	public class Other {

		/**
		 * 消息个数
		 */
		private String unreadCount;

		/**
		 * 上拉加载
		 */
		private String loadMore;

		/**
		 * The setter stores the caller's list reference itself, so later changes to that list show
		 * up here.
		 */
		private List<ChatNewListInfo> list;

		public String getUnreadCount() {
			return unreadCount;
		}

		public void setUnreadCount(String unreadCount) {
			this.unreadCount = unreadCount;
		}

		public String getLoadMore() {
			return loadMore;
		}

		public void setLoadMore(String loadMore) {
			this.loadMore = loadMore;
		}

		public List<ChatNewListInfo> getList() {
			return list;
		}

		public void setList(List<ChatNewListInfo> list) {
			this.list = list;
		}
	}
}
