/*
 * Minimal result of message, error and a boxed isSuccess, and unboxing a null isSuccess throws
 * NullPointerException.
 */
package com.jalridor.wfp.model;

/**
 * BaseResult
 *
 */
public class BaseResult {
	public String message;
    public String error;
    public Boolean isSuccess;
}
