package com.jalridor.wfp.entity;

import java.util.List;

/**
 * JSON body of WPService.delContact: the friends to delete.
 */
public class DelContactRuquest {

	/**
	 * The ids of all friends to delete, sent as one array.
	 */
	private List<String> userids;

	public void setUserids(List<String> userids) {
		this.userids = userids;
	}
}
