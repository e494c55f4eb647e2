package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.addFriendRequest: the user asked to be a friend.
 */
public class FriendVerifyRequest {

	private String userid;

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
