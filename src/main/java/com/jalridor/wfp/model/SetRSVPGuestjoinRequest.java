/*
 * Two string IDs, a guest answer and a poll, both starting null.
 */
package com.jalridor.wfp.model;

public class SetRSVPGuestjoinRequest {
	public String guestanswerid;
	public String wfpollid;
}
