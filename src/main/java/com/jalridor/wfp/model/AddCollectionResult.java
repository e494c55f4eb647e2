/*
 * Result object holding a boxed success flag, a collect_id and a message, all null until set.
 */
package com.jalridor.wfp.model;

@SuppressWarnings("rawtypes")
public class AddCollectionResult {
	public Boolean isSuccess;
	public String collect_id;
	public String message;

}
