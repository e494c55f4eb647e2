package com.jalridor.wfp.contact;

/**
 * Pinyin initials of names, for the A-Z index of the contact book.
 */
public class util {

	/** The first letter of each character's pinyin; other characters as they are. */
	public static String getPinYinHeadChar(String text) {
		// text must not be null. Output has one char per input char, so a three-character name
		// gives three initials.
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String p = CharacterParser.getInstance().getSelling(String.valueOf(c));
			sb.append(p.charAt(0));
		}
		return sb.toString();
	}
}
