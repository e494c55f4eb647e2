/*
 * Differs from RegisterUserRequest only by having no code field; the setters fill the fields, and
 * unset ones stay null.
 */
package com.jalridor.wfp.entity;

/**
 * Body of user_register.php and user_forgetPassword.php: where to send a code.
 */
public class UserRegisterCodeRequest {
	private String signup_method;
	private String country_code;
	private String mobile;
	private String email;

	public void setSignup_method(String signup_method) {
		this.signup_method = signup_method;
	}

	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
