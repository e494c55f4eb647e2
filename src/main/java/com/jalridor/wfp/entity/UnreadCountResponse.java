package com.jalridor.wfp.entity;

/**
 * Reply of WPService.getUnRead_all_count: how many friend requests are unread.
 */
public class UnreadCountResponse {

	/**
	 * Primitive, so a reply without isSuccess reads as false.
	 */
	private boolean isSuccess;
	/**
	 * A count as a string, for example "3"; parse it before comparing with zero.
	 */
	private String friendRequests_unreadCount;

	public boolean isSuccess() {
		return isSuccess;
	}

	public String getFriendRequests_unreadCount() {
		return friendRequests_unreadCount;
	}
}
