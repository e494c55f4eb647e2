package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.getOtherUserAccount: whose profile.
 */
public class UserAccountRequest {

	/**
	 * The profile owner's id_user, as Profile.getId_user returns it.
	 */
	private String userid;

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
