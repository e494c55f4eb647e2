/*
 * Data for one group in PersonInfoBasicAdapter: display flags and the ordered Items, each with
 * names, an optional arrow bitmap, sub-lines and an icon URL.
 */
package com.jalridor.wfp.personinfo;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class PersonInfoGroupItem {
	public String groupId;
	public String groupName;
	public Boolean showBottomButton = true;
	public Boolean showGroupTitle = false;
	public Boolean showGroupLine = true;
	public ArrayList<Item> al = new ArrayList<Item>();

	public static class Item {
		public String itemName;
		public String itemName2;
		public Bitmap arrawBitmap;
		public Boolean selected = false;
		/**
		 * Stays -1 until the adapter assigns positions.
		 */
		public int groupPosition = -1;
		public int itemPostion = -1;
		public String theType;
		public Object value;
		public ArrayList<String> alSub = new ArrayList<String>();
		public String icon;
	}
}
