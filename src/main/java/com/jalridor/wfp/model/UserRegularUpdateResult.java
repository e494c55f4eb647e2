/*
 * Status result carrying IM server domain, host and port, with the port as a string, and IM
 * credentials.
 */
package com.jalridor.wfp.model;

public class UserRegularUpdateResult {
	public Boolean isSuccess;
	public String status;
	public String message;
	/**
	 * Null until set, as is user.
	 */
	public Prosodyim prosodyim;

	public XmppUser user;
	public static class Prosodyim {
		public String domain;
		public String host;
		public String port;
	}

	public static class XmppUser {
		public String im_username;
		public String im_password;
	}
}
