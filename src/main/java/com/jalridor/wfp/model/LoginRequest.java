/*
 * Carries the username and password for login.php, plus four device-size integers set separately;
 * any left unset stay 0.
 */
package com.jalridor.wfp.model;

/**
 * Body of login.php: the account and the device size.
 */
public class LoginRequest {
	private String username;
	private String password;
	private int bh;
	private int bw;
	private int wh;
	private int ww;

	public LoginRequest(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public void setBh(int bh) {
		this.bh = bh;
	}

	public void setBw(int bw) {
		this.bw = bw;
	}

	public void setWh(int wh) {
		this.wh = wh;
	}

	public void setWw(int ww) {
		this.ww = ww;
	}
}
