package com.jalridor.wfp.model;

import java.util.ArrayList;

/**
 * notifiedUsers starts as an empty list, so it is never null unless reassigned.
 */
public class NotifyNewsFeedToUsersResult {
	public Boolean isSuccess; // public 是否成功
	public String message; // public 信息
	public String error; // public 信息

	public ArrayList<String> notifiedUsers = new ArrayList<String>();
}
