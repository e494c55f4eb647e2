/*
 * Result with itemCount as a string, a message and a boxed success flag.
 */
package com.jalridor.wfp.model;

public class GetUnseenCountResult {
	public String itemCount;
	public String message;
	public Boolean isSuccess;
}
