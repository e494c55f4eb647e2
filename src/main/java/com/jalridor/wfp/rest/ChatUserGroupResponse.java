/*
 * Describes a grouped contact list: an unread count, a success flag and named groups, each holding
 * User entries with the same fields as ChatResponse.DocInfo plus a status message. All fields are
 * public, with no accessors.
 */
package com.jalridor.wfp.rest;

import java.util.ArrayList;

public class ChatUserGroupResponse {
	/**
	 * 未读消息个数
	 */
	public String unreadCount;
	/**
	 * 全部分组
	 */
	public ArrayList<GroupName> totalList;
	/**
	 * 接口调用结果
	 */
	public Boolean isSuccess;

	/**
	 * Static nested, so it can be created without an enclosing response.
	 */
	public static class GroupName {
		/**
		 * 组名
		 */
		public String name;
		/**
		 * 粉丝列表
		 */
		public ArrayList<User> list;
	}

	public static class User {
		/**
		 * 服务器APPID
		 */
		public String appname;
		/**
		 * 正文,生成html消息
		 */
		public String contentHtml;
		/**
		 * 文档id
		 */
		public String docId;
		/**
		 * 消息id
		 */
		public String filedmsgId;
		/**
		 * 图标路径
		 */
		public String icon;
		public boolean isSeen;
		/**
		 * 最后一条消息
		 */
		public String lastChatMessage;
		/**
		 * 最后消息时间
		 */
		public String lastChatTime;
		/**
		 * 用户名称
		 */
		public String userName;

		/**
		 * 气泡消息
		 */
		public String bubbleText;
		
		/**
		 * 用户状态
		 */
		public String statusMsg;
	}
}
