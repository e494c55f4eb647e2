package com.jalridor.wfp.myaddress;

/**
 * 
 * request params for AdCode service.
 */
public class AdCodeRequest {
	
	/**
	 * 行政区域的adcode
	 */
	public String adcode;
	
	/**
	 * 区县名称
	 */
	public String name;
}
