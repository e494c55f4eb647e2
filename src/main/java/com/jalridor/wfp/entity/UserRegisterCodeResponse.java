package com.jalridor.wfp.entity;

/**
 * Reply of a code request.
 */
public class UserRegisterCodeResponse {
	/**
	 * There is no success flag, so this text is all the reply tells.
	 */
	private String message;

	public String getMessage() {
		return message;
	}
}
