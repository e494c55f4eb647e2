package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.addDoc: the kind of doc to make (appid "1" a group chat).
 */
public class AddDocRequest {
	/**
	 * Goes out as a JSON string, so the value is quoted.
	 */
	private String appid;

	public void setAppid(String appid) {
		this.appid = appid;
	}
}
