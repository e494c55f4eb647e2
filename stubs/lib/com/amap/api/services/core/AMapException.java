/*
 * Stand-in for AMap's search SDK AMapException (not served): a search that could not be sent.
 */
package com.amap.api.services.core;

public class AMapException extends Exception {
	public AMapException(String message) {
		super(message);
	}
}
