package com.jalridor.wfp.model;

import java.util.List;

/**
 * JSON body of WPService.getNewsFeedList: which posts ("userFeed", "epromoFeed", "otheruserFeed" of
 * id_user, or "docIds": the listed ones) and, for a next page, where it starts.
 */
public class GetNewsFeedListRequest {

	public String type;
	public List<String> docids;
	public String id_user;
	/**
	 * The paging fields have no setters here and stay null unless assigned directly.
	 */
	public String itemsIndexMin;
	public String itemsLimit;

	public void setType(String type) {
		this.type = type;
	}

	public void setDocids(List<String> docids) {
		this.docids = docids;
	}
}
