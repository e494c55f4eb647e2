package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.getMembersFromChatGroup: the group chat.
 */
public class MembersFromChatGroupRequest {

	/**
	 * The same docId the add, delete and rename group requests send.
	 */
	private String docId;

	public void setDocId(String docId) {
		this.docId = docId;
	}
}
