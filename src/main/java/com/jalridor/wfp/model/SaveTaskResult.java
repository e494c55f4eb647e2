/*
 * Success flag and message, plus an action token in a nested object.
 */
package com.jalridor.wfp.model;

public class SaveTaskResult {
	public Boolean isSuccess;
	public String message;
	/**
	 * Null until set, so check it before reading actionToken.
	 */
	public Other other;

	public static class Other {
		public String actionToken; // public token
	}
}
