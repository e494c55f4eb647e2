/*
 * Holds a group-chat reply as read-only fields plus a nested member type. getList returns null
 * when the list was never filled, and isSuccess stays false unless set.
 */
package com.jalridor.wfp.entity;

import java.util.List;

/**
 * Reply of WPService.getMembersFromChatGroup and setToChatGroup: the members of a group chat, its
 * creator, name and picture.
 */
public class MembersFromChatGroupResponse {

	private boolean isSuccess;
	private String error, message, createbyuserid, publishedname, profilepic;
	private List<GroupUser> list;

	public boolean isSuccess() {
		return isSuccess;
	}

	public String getError() {
		return error;
	}

	public String getMessage() {
		return message;
	}

	public String getCreatebyuserid() {
		return createbyuserid;
	}

	public String getPublishedname() {
		return publishedname;
	}

	public String getProfilepic() {
		return profilepic;
	}

	public List<GroupUser> getList() {
		return list;
	}

	public static class GroupUser {

		private String id_user, username, icon;

		public String getId_user() {
			return id_user;
		}

		public String getUsername() {
			return username;
		}

		public String getIcon() {
			return icon;
		}

		/**
		 * The only setter, so a member's icon is the one value that can be replaced after the
		 * reply is read.
		 */
		public void setIcon(String icon) {
			this.icon = icon;
		}
	}
}
