package com.jalridor.wfp.model;

import java.util.List;

/**
 * JSON body of WPService.getNewsFeedList: which posts ("docIds": the listed ones).
 */
public class GetNewsFeedListRequest {

	public String type;
	public List<String> docids;

	public void setType(String type) {
		this.type = type;
	}

	public void setDocids(List<String> docids) {
		this.docids = docids;
	}
}
