/*
 * Write-only body: the setters fill the fields, nothing in this class reads them back, and fields
 * left unset stay null.
 */
package com.jalridor.wfp.entity;

/**
 * Body of user_verify.php and user_forgetPassword_verify.php.
 */
public class RegisterUserRequest {
	private String signup_method;
	private String code;
	private String mobile;
	private String email;
	private String country_code;

	public void setSignup_method(String signup_method) {
		this.signup_method = signup_method;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}
}
