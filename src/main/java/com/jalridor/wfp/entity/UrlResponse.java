package com.jalridor.wfp.entity;

/**
 * Reply of WPService.getStrtourl: the start URLs of the shop page and of the assist page.
 */
public class UrlResponse {
	/**
	 * Public primitive, so a reply without it reads as false.
	 */
	public boolean isSuccess;
	public String message;
	public String firstPageUrl;
	public String assistPageUrl;
}
