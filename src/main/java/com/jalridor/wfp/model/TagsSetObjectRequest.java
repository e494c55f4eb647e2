/*
 * Identifies the object being tagged and lists captions to add and tag IDs to remove.
 */
package com.jalridor.wfp.model;

import java.util.ArrayList;

public class TagsSetObjectRequest {
	public String userid;
	public String wfformdocid;
	public String stores_id;
	public String goods_id;
	/**
	 * Both lists start empty, so callers can add to them directly.
	 */
	public ArrayList<String> add_keywordcaptions = new ArrayList<String>();
	public ArrayList<String> remove_keywordtagids = new ArrayList<String>();
}
