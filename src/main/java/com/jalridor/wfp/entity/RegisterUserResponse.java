package com.jalridor.wfp.entity;

import com.jalridor.wfp.model.LoginResultBody;
import com.jalridor.wfp.rest.IMInfo;

/**
 * Reply of a sign-up or code log-in: the same blocks as a log-in reply.
 */
public class RegisterUserResponse {
	/**
	 * Primitive, so a reply without isSuccess reads as false.
	 */
	private boolean isSuccess;
	private String message;
	private LoginResultBody other;
	private IMInfo prosodyim;

	public boolean isSuccess() {
		return isSuccess;
	}

	public String getMessage() {
		return message;
	}

	public LoginResultBody getOther() {
		return other;
	}

	public IMInfo getProsodyim() {
		return prosodyim;
	}
}
