package com.jalridor.wfp.model;

/**
 * {@link GetTaskRequest}
 *
 */
public class GetTaskRequest {
	public String subject;// Text
	public String body;// Text
	public String startDate;// Date
	public String endDate;// Date
	public String docId;// Text

	/**
	 * Sent as the string "true", not a boolean; the comment in ListTaskRequest says true turns the
	 * old header off.
	 */
	public String hideHeader = "true";
}
