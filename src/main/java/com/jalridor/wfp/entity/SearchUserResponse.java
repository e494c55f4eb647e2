/*
 * Holds the found users as a list of a nested read-only type; the list is null until set, so check
 * it before iterating.
 */
package com.jalridor.wfp.entity;

import java.util.List;

/**
 * Reply of WPService.searchUserByParam: the users found.
 */
public class SearchUserResponse {

	private List<User> userList;

	public List<User> getUserList() {
		return userList;
	}

	public static class User {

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
