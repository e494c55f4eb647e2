package com.jalridor.wfp.model;

/**
 * repostedCount is kept as a String; parse it before doing arithmetic.
 */
public class NewsFeedSetRepostResult {
	public Boolean isSuccess; // public 是否成功
	public String message; // public 信息
	public String repostedCount; // public 转发数量
}
