/*
 * Request naming an address by uuid or by numeric id.
 */
package com.jalridor.wfp.myaddress;

public class AddressRequest {

	/**
	 * 地址唯一编码
	 */
	public String uuid;
	
	/**
	 * 地址id
	 */
	public int geoloc_id;
	
    /**
     * A primitive int, so an unset id reads 0, not null.
     */
    public int getGeoloc_id() {
		return geoloc_id;
	}

	public void setGeoloc_id(int geoloc_id) {
		this.geoloc_id = geoloc_id;
	}
	
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
