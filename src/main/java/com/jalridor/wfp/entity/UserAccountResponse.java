/*
 * Holds a profile reply as read-only fields: a success flag, a nested Profile whose fields are all
 * strings (gender included), and the post pictures as a list of address strings.
 */
package com.jalridor.wfp.entity;

import java.util.List;

/**
 * Reply of WPService.getOtherUserAccount: a user's profile and the pictures of their posts.
 */
public class UserAccountResponse {

	private boolean isSuccess;
	private Profile profile;
	/**
	 * Null until filled, so check it before looping.
	 */
	private List<String> images;

	public boolean isSuccess() {
		return isSuccess;
	}

	public Profile getProfile() {
		return profile;
	}

	public List<String> getImages() {
		return images;
	}

	public static class Profile {

		private String id_user, username, profilePicture, gender, selfdesc, statusmessage, livinglocname;

		public String getId_user() {
			return id_user;
		}

		public String getUsername() {
			return username;
		}

		public String getProfilePicture() {
			return profilePicture;
		}

		public String getGender() {
			return gender;
		}

		public String getSelfdesc() {
			return selfdesc;
		}

		public String getStatusmessage() {
			return statusmessage;
		}

		public String getLivinglocname() {
			return livinglocname;
		}
	}
}
