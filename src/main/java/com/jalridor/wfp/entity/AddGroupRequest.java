package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.addMembersToChatGroup: the group chat and the users to add.
 */
public class AddGroupRequest {
	private String docId;
	/**
	 * Sent as one JSON array, one user id per entry.
	 */
	private String[] userids;

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public void setUserids(String[] userids) {
		this.userids = userids;
	}
}
