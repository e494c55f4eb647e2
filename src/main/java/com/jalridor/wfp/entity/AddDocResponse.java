package com.jalridor.wfp.entity;

/**
 * Reply of WPService.addDoc: the new doc.
 */
public class AddDocResponse {
	/**
	 * Null when the reply carries no docId.
	 */
	private String docId;

	public String getDocId() {
		return docId;
	}
}
