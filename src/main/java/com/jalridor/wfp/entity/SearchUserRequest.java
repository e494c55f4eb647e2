package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.searchUserByParam: the words searched for.
 */
public class SearchUserRequest {

	/**
	 * Free text as typed; there is one field and no paging.
	 */
	private String keyword;

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
