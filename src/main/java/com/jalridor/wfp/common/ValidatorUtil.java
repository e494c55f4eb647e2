package com.jalridor.wfp.common;

/**
 * Checks of what the user types on the account screens.
 */
public class ValidatorUtil {

	public static boolean isEmail(String s) {
		// Null gives false here without calling checkEmail.
		return s != null && AndroidMethod.checkEmail(s);
	}

	public static boolean isMobile(String s) {
		return AndroidMethod.isMobileNO(s);
	}

	/** A code is 6 digits. */
	public static boolean isCorrectCode(String s) {
		return s != null && s.matches("\\d{6}");
	}

	/** A password is at least 8 of 0-9, a-z, A-Z. */
	public static boolean isCorrectPwd(String s) {
		// Only letters and digits are allowed; a single other character fails.
		return s != null && s.matches("[0-9a-zA-Z]{8,}");
	}
}
