package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.deleteMembersFromChatGroup: the group chat and the member or members to
 * take out.
 */
public class DeleteMembersRequest {

	/**
	 * Set userid for one member or userids for several; any unset one stays null.
	 */
	private String docId, userid;
	private String[] userids;

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUserids(String[] userids) {
		this.userids = userids;
	}
}
