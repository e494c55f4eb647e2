package com.jalridor.wfp.rest;

import com.jalridor.wfp.chatforum.db.ChatForumInfo;

import java.util.HashMap;
import java.util.List;

/**
 * Reply of WPService.getChatForum and getStoresCustomChatForum: the messages in other.chatList,
 * and for a store chat the store (stores_name) and the goods asked about (goods_name,
 * shop_price, wfemlUrl).
 */
public class ChatForumResponse {

	/**
	 * A list missing from the reply stays null, so check each one before use.
	 */
	private Other other;

	public Other getOther() {
		return other;
	}

	public static class Other {

		private List<ChatForumInfo> chatList;
		/**
		 * goods and stores come as untyped maps. Gson gives their numbers as Double and nested
		 * objects as maps.
		 */
		private List<HashMap<String, Object>> goods;
		private List<HashMap<String, Object>> stores;

		public List<ChatForumInfo> getChatList() {
			return chatList;
		}

		public List<HashMap<String, Object>> getGoods() {
			return goods;
		}

		public List<HashMap<String, Object>> getStores() {
			return stores;
		}
	}
}
