/*
 * Success flag, status ID and message; isSuccess may be null.
 */
package com.jalridor.wfp.model;

public class SetRSVPGuestjoinResult {
	public Boolean isSuccess;
	public String astatusid;
	public String message;
}
