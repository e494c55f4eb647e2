/*
 * Tag list result; the counts and index bounds are strings, not numbers.
 */
package com.jalridor.wfp.model;

import java.util.ArrayList;

public class TagsGetResult {
	public Boolean isSuccess;
	public String status;
	public String message;
	public String itemCount;
	public String itemIndexMin;
	public String itemIndexMax;
	/**
	 * Null until set.
	 */
	public ArrayList<Tag> items;

	public static class Tag {
		public String keywordtagid;
		public String authoruserid;
		public String keywordcaption;
		/**
		 * Starts false rather than null, as does isSel.
		 */
		public Boolean isSpec =false;
		public Boolean isSel =false;
	}
}
