package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.addFriendRequest: the user asked to be a friend, and the verify text.
 */
public class FriendVerifyRequest {

	/**
	 * The id of the user asked, not the logged-in user's.
	 */
	private String userid;
	private String message;

	public void setUserid(String userid) {
		this.userid = userid;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
