/*
 * Plain holder pairing a success flag with a message string, both public and mutable.
 */
package com.alipay.restbean;

public class GetPayResult {
	public boolean isSuccess;
	public String message;

}
