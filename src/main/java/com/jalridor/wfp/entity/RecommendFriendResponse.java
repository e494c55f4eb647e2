package com.jalridor.wfp.entity;

import java.util.List;

/**
 * Reply of WPService.getRecommendFriend: the app's users found in the phone book.
 */
public class RecommendFriendResponse {
	private List<UserItem> items;

	public List<UserItem> getItems() {
		return items;
	}

	/**
	 * If stored as RecommendFriend, the names differ: username maps to name and profilePic to
	 * headurl.
	 */
	public static class UserItem {
		private String id_user, username, profilePic;

		public String getId_user() {
			return id_user;
		}

		public String getUsername() {
			return username;
		}

		public String getProfilePic() {
			return profilePic;
		}
	}
}
