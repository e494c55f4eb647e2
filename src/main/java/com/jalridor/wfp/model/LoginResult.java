/*
 * Holds the outcome of a login as a bean with a getter and setter per field: a success flag, a
 * message, a file string, an action-state string, an extra body object and IM details. It has no
 * logic beyond accessors and toString, which prints all six fields through their own toString
 * methods.
 */
package com.jalridor.wfp.model;

import com.jalridor.wfp.rest.IMInfo;

public class LoginResult {
	private String file;
	private String isActionRuned;
	/**
	 * A boxed Boolean that stays null until set, so unboxing it in a condition before it is set
	 * throws NullPointerException.
	 */
	private Boolean isSuccess;
	private String message;
	private LoginResultBody other;
	private IMInfo prosodyim;

	public IMInfo getProsodyim() {
		return prosodyim;
	}

	public void setProsodyim(IMInfo prosodyim) {
		this.prosodyim = prosodyim;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getIsActionRuned() {
		return isActionRuned;
	}

	public void setIsActionRuned(String isActionRuned) {
		this.isActionRuned = isActionRuned;
	}

	public Boolean getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(Boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public LoginResultBody getOther() {
		return other;
	}

	public void setOther(LoginResultBody other) {
		this.other = other;
	}

	@Override
	public String toString() {
		return "LoginResult [file=" + file + ", isActionRuned="
				+ isActionRuned + ", isSuccess=" + isSuccess + ", message="
				+ message + ", other=" + other + ", prosodyim=" + prosodyim
				+ "]";
	}

}
