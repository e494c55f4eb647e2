package com.jalridor.wfp.rest;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of WPService.getContactList: the user's chats by kind, each with its users; the second
 * group holds the friends.
 */
public class ContactListNewResponse {
	/**
	 * Only the position of a group tells its kind; index 1 holds the friends.
	 */
	private List<Group> totalList;

	public List<Group> getTotalList() {
		return totalList;
	}

	public static class Group {
		private ArrayList<User> list;

		public ArrayList<User> getList() {
			return list;
		}
	}

	public static class User {
		/**
		 * Public fields are filled straight from the JSON. docId has no getter and is read
		 * directly.
		 */
		public String userName, icon, lastChatMessage, docId, id_user;

		public String getUserName() {
			return userName;
		}

		public String getIcon() {
			return icon;
		}

		public String getLastChatMessage() {
			return lastChatMessage;
		}

		public String getId_user() {
			return id_user;
		}
	}
}
