package com.jalridor.wfp.rest;

/**
 * The "prosodyim" block of a log-in reply: the XMPP server and account of the user.
 */
public class IMInfo {
	/**
	 * All values come as strings, the port included. A key missing from the reply leaves its field
	 * null.
	 */
	private String port;
	private String host;
	private String domain;
	private String username;
	private String psasword;

	public String getPort() {
		return port;
	}

	public String getHost() {
		return host;
	}

	public String getDomain() {
		return domain;
	}

	public String getUsername() {
		return username;
	}

	public String getPsasword() {
		return psasword;
	}
}
