package com.jalridor.wfp.contact;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * Chinese text to pinyin, for searching names by their sound.
 */
public class CharacterParser {

	private static final CharacterParser instance = new CharacterParser();
	/**
	 * Lowercase and without tone marks, so 中 gives "zhong".
	 */
	static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static CharacterParser getInstance() {
		return instance;
	}

	/** The pinyin of every Chinese character (first reading), other characters as they are. */
	public String getSelling(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] p = null;
			try {
				// Null for a character that is not Chinese; a format error is treated the same
				// way.
				p = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			} catch (Exception e) {
				p = null;
			}
			// A character with several readings takes the first one pinyin4j lists.
			sb.append(p != null && p.length > 0 ? p[0] : String.valueOf(c));
		}
		return sb.toString();
	}
}
