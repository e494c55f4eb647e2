/*
 * Pairs a document id with a minimum message id; the two-argument constructor fills both, while
 * the empty one leaves them null until the setters run.
 */
package com.jalridor.wfp.rest;

public class ChatMinRequest {
	/**
	 * 文档Id
	 */
	private String docId;

	/**
	 * 消息最小id
	 */
	private String minId;

	public ChatMinRequest() {

	}

	public ChatMinRequest(String docId, String minId) {
		super();
		this.docId = docId;
		this.minId = minId;
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getMinId() {
		return minId;
	}

	public void setMinId(String minId) {
		this.minId = minId;
	}
}
