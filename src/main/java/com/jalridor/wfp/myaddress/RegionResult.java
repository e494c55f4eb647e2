/*
 * Holds a region response: status fields, one region item and the list of its child regions. item
 * starts as an empty instance, while child_items stays null until it is filled.
 */
package com.jalridor.wfp.myaddress;

import java.util.List;

public class RegionResult {

	
	

	public String status;
	public String message;
	public boolean isSuccess;
	public item item=new item();
	public List<item> child_items;
	
	
	
	
	
	public String toString() {
		return "RegionResult [status=" + status + ", message=" + message
				+ ", isSuccess=" + isSuccess + ", item=" + item
				+ ", child_items=" + child_items + "]";
	}




	public static class item{
		public String region_id;
		public String parent_id;
		public String region_name;
		public item() {
			super();
		}
		public String toString() {
			return "item [region_id=" + region_id + ", parent_id=" + parent_id
					+ ", region_name=" + region_name + "]";
		}
		
		
	}
}
