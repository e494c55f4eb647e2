/*
 * Success flag and server message; the primitive flag stays false until set.
 */
package com.jalridor.wfp.entity;

/**
 * Reply of WPService.addFriendRequest.
 */
public class FriendVerifyResponse {

	private boolean isSuccess;
	private String message;

	public boolean isSuccess() {
		return isSuccess;
	}

	public String getMessage() {
		return message;
	}
}
