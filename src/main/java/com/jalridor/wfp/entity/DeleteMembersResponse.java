/*
 * Carries one success flag, and the primitive field stays false until set.
 */
package com.jalridor.wfp.entity;

/**
 * Reply of WPService.deleteMembersFromChatGroup.
 */
public class DeleteMembersResponse {

	private boolean isSuccess;

	public boolean isSuccess() {
		return isSuccess;
	}
}
