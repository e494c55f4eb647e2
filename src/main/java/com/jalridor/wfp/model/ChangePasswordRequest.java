/*
 * Carries old, new and confirmation password strings, and nothing here checks that new_password
 * matches confirm_password.
 */
package com.jalridor.wfp.model;

/**
 * ChangePasswordRequest
 *
 */
public class ChangePasswordRequest {
	public String confirm_password;
	public String new_password;
	public String old_password;
}
