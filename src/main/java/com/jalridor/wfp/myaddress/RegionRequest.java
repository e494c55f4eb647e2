package com.jalridor.wfp.myaddress;

/**
 * JSON body of WPService.getCountry and getArea: region_type asks for one level's list, region_id
 * for a region and its children.
 */
public class RegionRequest {
	/**
	 * Both fields are strings and stay null unless set.
	 */
	public String region_type;
	public String region_id;

	public void setRegion_type(String region_type) {
		this.region_type = region_type;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}
}
