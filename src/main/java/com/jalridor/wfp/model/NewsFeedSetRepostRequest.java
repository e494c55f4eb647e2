package com.jalridor.wfp.model;

/**
 * setRepost is boxed, so leaving it unset sends null rather than false.
 */
public class NewsFeedSetRepostRequest {
	public String formdocid; // public 帖子ID
	public String userid;
	public Boolean setRepost; // public 是否转发
}
