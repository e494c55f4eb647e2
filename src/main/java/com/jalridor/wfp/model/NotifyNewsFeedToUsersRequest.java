/*
 * Pairs one document ID with an array of target user IDs.
 */
package com.jalridor.wfp.model;

public class NotifyNewsFeedToUsersRequest {
	public String docId;
	/**
	 * Starts null, not as an empty array.
	 */
	public String[] targetuserids;
}
