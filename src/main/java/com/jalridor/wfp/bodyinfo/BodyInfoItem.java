/*
 * Plain holder for one profile row's title and content text.
 */
package com.jalridor.wfp.bodyinfo;

public class BodyInfoItem {
	public String title;
	public String content;
}
