package com.jalridor.wfp.model;

/**
 * The "other" block of a log-in or sign-up reply: the session, the user and the app header.
 */
public class LoginResultBody {
	private String session_id;
	private User user;
	private AppHeader native_header;
	/**
	 * A Boolean, so it is null when the reply leaves it out. Unboxing a null into a boolean
	 * throws.
	 */
	private Boolean isSetPassword;

	public String getSession_id() {
		return session_id;
	}

	public User getUser() {
		return user;
	}

	public AppHeader getNative_header() {
		return native_header;
	}

	public Boolean getIsSetPassword() {
		return isSetPassword;
	}

	public static class User {
		private String id_user;
		private String username;
		private String icon;
		private String bgIcon;

		public String getId_user() {
			return id_user;
		}

		public String getUsername() {
			return username;
		}

		public String getIcon() {
			return icon;
		}

		public String getBgIcon() {
			return bgIcon;
		}
	}
}
