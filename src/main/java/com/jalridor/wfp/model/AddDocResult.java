/*
 * Public-field result with docId, actiontoken, message, error and a boxed isSuccess, and every
 * field starts null.
 */
package com.jalridor.wfp.model;

/**
 * AddDocResult
 *
 */
@SuppressWarnings("rawtypes")
public class AddDocResult {
	public String docId;
    public String actiontoken;
    public String message;
    public String error;
    public Boolean isSuccess;

}
