package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.setToChatGroup: the group chat and its new name.
 */
public class UpdateGroupNameRequest {

	/**
	 * Two separate name keys, msubject and publishedname. The reply is
	 * MembersFromChatGroupResponse.
	 */
	private String docId, msubject, publishedname;

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public void setMsubject(String msubject) {
		this.msubject = msubject;
	}

	public void setPublishedname(String publishedname) {
		this.publishedname = publishedname;
	}
}
