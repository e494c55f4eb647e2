/*
 * Session ID, login name and password, all plain strings.
 */
package com.jalridor.wfp.model;

public class UserRegularUpdateRequest {
	public String session_id;
	public String loginname;
	public String password;
}
