/*
 * Same status fields as RegionResult, but carries a list of region items instead of one item with
 * children.
 */
package com.jalridor.wfp.myaddress;

import java.util.List;

public class RegionResult2 {
	
	
	public String status;
	public String message;
	public boolean isSuccess;
	public List<RegionResult.item> item;




	@Override
	public String toString() {
		return "RegionResult2 [status=" + status + ", message=" + message
				+ ", isSuccess=" + isSuccess + ", item=" + item + "]";
	}

}
