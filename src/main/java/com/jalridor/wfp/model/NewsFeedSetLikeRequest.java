package com.jalridor.wfp.model;

/**
 * setLike is boxed, so leaving it unset sends null rather than false.
 */
public class NewsFeedSetLikeRequest {
	public String formdocid; // public 帖子ID
	public String userid;
	public Boolean setLike; // public 是否Like
}
