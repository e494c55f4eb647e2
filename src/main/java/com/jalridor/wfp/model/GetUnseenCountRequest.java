/*
 * Request holding a user id and a type string.
 */
package com.jalridor.wfp.model;

public class GetUnseenCountRequest {
	public String id_user; // 用户ID
	public String type;
}
