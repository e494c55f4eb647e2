package com.jalridor.wfp.common;

import android.util.Base64;

/**
 * Base64 of files sent as text (pictures and voice of a chat).
 */
public class Base64Coder {

	/** Base64 in lines of 76 characters, each ended by a line break. */
	public static char[] encodeLines(byte[] data) {
		// Base64.DEFAULT is what adds the line breaks; NO_WRAP would give a single line.
		return Base64.encodeToString(data, Base64.DEFAULT).toCharArray();
	}
}
