/*
 * Models a chat response: an Integer error code, a Boolean success flag, a file, a message, and a
 * ChatResponseOther block with counts, a load-more marker and a list of DocInfo conversation
 * entries. Both wrapper fields may be null, unlike primitives. The toString methods nest, so
 * printing a ChatResponse also prints the block, its list and every DocInfo in it.
 */
package com.jalridor.wfp.rest;

import java.util.List;

public class ChatResponse {
	/**
	 * 错误代码
	 */
	private Integer error;
	/**
	 * 接口调用结果
	 */
	private Boolean isSuccess;
	/**
	 * 文件
	 */
	private String file;
	/**
	 * 提示信息
	 */
	private String message;
	/**
	 * 其他信息
	 */
	private ChatResponseOther other;

	public Integer getError() {
		return error;
	}

	public void setError(Integer error) {
		this.error = error;
	}

	/**
	 * Because isSuccess is a Boolean wrapper, the getter uses the get prefix, and the JavaBeans
	 * property name is isSuccess.
	 */
	public Boolean getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(Boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ChatResponseOther getOther() {
		return other;
	}

	public void setOther(ChatResponseOther other) {
		this.other = other;
	}

	@Override
	public String toString() {
		// The error code is not part of this text.
		return "ChatResponse [isSuccess=" + isSuccess + ", file=" + file
				+ ", message=" + message + ", other=" + other + "]";
	}

	/**
	 * Non-static inner class: creating one needs an enclosing ChatResponse, as in response.new
	 * ChatResponseOther().
	 */
	public class ChatResponseOther {
		/**
		 * 未读消息个数
		 */
		private String unreadCount;
		/**
		 * 更多消息
		 */
		private String loadMore;
		/**
		 * 聊天消息结果
		 */
		private List<DocInfo> list;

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

		/**
		 * Returns the stored list itself, so changes made by the caller show up in this object.
		 */
		public List<DocInfo> getList() {
			return list;
		}

		public void setList(List<DocInfo> list) {
			this.list = list;
		}

		@Override
		public String toString() {
			// Calls toString on the list, which prints each DocInfo in full, contentHtml included.
			return "ChatResponseOther [unreadCount=" + unreadCount
					+ ", loadMore=" + loadMore + ", list=" + list + "]";
		}
	}

	/**
	 * One conversation entry of the list; also a non-static inner class of ChatResponse.
	 */
	public class DocInfo {
		/**
		 * 服务器APPID
		 */
		private String appname;
		/**
		 * 正文,生成html消息
		 */
		private String contentHtml;
		/**
		 * 文档id
		 */
		private String docId;
		/**
		 * 消息id
		 */
		private String filedmsgId;
		/**
		 * 图标路径
		 */
		private String icon;
		/**
		 * Primitive, so it is false until set; its accessors isSeen()/setSeen give the bean
		 * property the name seen.
		 */
		private boolean isSeen;
		/**
		 * 最后一条消息
		 */
		private String lastChatMessage;
		/**
		 * 最后消息时间
		 */
		private String lastChatTime;
		/**
		 * 用户名称
		 */
		private String userName;
		
		/**
		 * 气泡消息
		 */
		private String bubbleText;

		public String getAppname() {
			return appname;
		}

		public void setAppname(String appname) {
			this.appname = appname;
		}

		public String getContentHtml() {
			return contentHtml;
		}

		public void setContentHtml(String contentHtml) {
			this.contentHtml = contentHtml;
		}

		public String getDocId() {
			return docId;
		}

		public void setDocId(String docId) {
			this.docId = docId;
		}

		public String getFiledmsgId() {
			return filedmsgId;
		}

		public void setFiledmsgId(String filedmsgId) {
			this.filedmsgId = filedmsgId;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public boolean isSeen() {
			return isSeen;
		}

		public void setSeen(boolean isSeen) {
			this.isSeen = isSeen;
		}

		public String getLastChatMessage() {
			return lastChatMessage;
		}

		public void setLastChatMessage(String lastChatMessage) {
			this.lastChatMessage = lastChatMessage;
		}

		public String getLastChatTime() {
			return lastChatTime;
		}

		public void setLastChatTime(String lastChatTime) {
			this.lastChatTime = lastChatTime;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getBubbleText() {
			return bubbleText;
		}

		public void setBubbleText(String bubbleText) {
			this.bubbleText = bubbleText;
		}

		@Override
		public String toString() {
			// The text is labelled ChatResponseInfo rather than DocInfo, which matters when
			// searching logs for it.
			return "ChatResponseInfo [appname=" + appname + ", contentHtml="
					+ contentHtml + ", docId=" + docId + ", filedmsgId="
					+ filedmsgId + ", icon=" + icon + ", isSeen=" + isSeen
					+ ", lastChatMessage=" + lastChatMessage + ", lastChatTime="
					+ lastChatTime + ", userName=" + userName + ", bubbleText="
					+ bubbleText + "]";
		}
	}
}
