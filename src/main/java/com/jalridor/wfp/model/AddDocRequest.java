/*
 * Request carrying only an appid string, which stays null until a caller sets it.
 */
package com.jalridor.wfp.model;

public class AddDocRequest {
	public String appid;// Text
}
