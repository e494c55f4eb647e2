/*
 * Request carrying a single docId string.
 */
package com.jalridor.wfp.model;

/**
 * GetNewsFeedRequest
 *
 */
public class GetNewsFeedRequest {
	public String docId; // Text
}
