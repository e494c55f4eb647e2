package com.jalridor.wfp.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens.
 */
public class AndroidMethod {

	/**
	 * 验证邮箱格式
	 */
	public static boolean checkEmail(String email) {
		Pattern p = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
		Matcher m = p.matcher(email);
		return m.matches();
	}
}
