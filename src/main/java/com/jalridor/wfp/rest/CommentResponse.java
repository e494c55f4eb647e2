package com.jalridor.wfp.rest;

/**
 * Reply of WPService.addComment and uploadComment: success 1 (isSuccess true) when the message
 * was added, with the chat's docId and the new message's id.
 */
public class CommentResponse {

	/**
	 * success is a plain int code. isSuccess is boxed and is null when the reply omits it, so
	 * unboxing it unchecked throws.
	 */
	private int success;
	private Boolean isSuccess;
	private String docId;
	private String id;
	private String message;

	public int getSuccess() {
		return success;
	}

	public Boolean getIsSuccess() {
		return isSuccess;
	}

	public String getDocId() {
		return docId;
	}

	public String getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}
}
