/*
 * Region lookup result: status, message, success flag and a list of regions, each with its IDs,
 * names and the IDs of its parent regions.
 */
package com.jalridor.wfp.myaddress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdCodeResult {

	public String status;
	public String message;
	/**
	 * A primitive boolean, so it reads false until set.
	 */
	public boolean isSuccess;
	/**
	 * restlet container result child class array instance.
	 */
	public List<item> item = new ArrayList<item>();
	
	@Override
	public String toString() {
		return "AdCodeResult [status=" + status + ", message=" + message
				+ ", isSuccess=" + isSuccess + ", item=" + item + "]";
	}

	public static class item {
		public String region_id;	// 行政区域ID
		public String parent_id;	// 上级行政区域ID
		public String region_name;	// 行政区域名称
		public String adcode;		// 行政区域adcode
		public String region_full_name; // 行政区域全名
		public int[] region_parent_ids;		// 行政上级列表
		
		@Override
		public String toString() {
			// Arrays.toString prints the array's elements, for example [1, 2], and prints null for
			// a null array.
			return "item [region_id=" + region_id + ", parent_id="
					+ parent_id + ", region_name=" + region_name + ", adcode="
					+ adcode + ", region_full_name=" + region_full_name
					+ ", region_parent_ids=" + Arrays.toString(region_parent_ids)
					+ "]";
		}
		
	}
}
