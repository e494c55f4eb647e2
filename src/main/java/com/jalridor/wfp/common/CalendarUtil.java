package com.jalridor.wfp.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers for the server's date texts ("yyyy-MM-dd HH:mm:ss", or shorter down to "yyyy-MM-dd").
 */
public class CalendarUtil {

	/**
	 * Tried in this order. parse uses a pattern only when the trimmed text has exactly its length,
	 * e.g. 16 characters selects "yyyy-MM-dd HH:mm".
	 */
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	public CalendarUtil(Calendar calendar) {
	}

	/** The date in the given pattern, or null when the text is not one. */
	public static Date StringToDate(String text, String pattern) {
		try {
			// A fresh SimpleDateFormat on every call, because that class is not thread-safe;
			// sharing one would need a lock.
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String getDateStr(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	public static String getDateTimeStr(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/** "yyyy-MM-dd HH:mm:ss" as "yyyy-MM-dd" + AM/PM + "hh:mm"; a text that is no date stays as it is. */
	public static String getDateTimeAMPM(String dateTime) {
		Date date = parse(dateTime);
		// The AM/PM marker text comes from the default locale.
		return date == null ? dateTime : new SimpleDateFormat("yyyy-MM-dd a hh:mm").format(date);
	}

	/** normalTime "yyyy-MM-dd HH:mm", shortTime "HH:mm"; a text that is no date stays as it is. */
	public static String formatDateTimeStr(String dateTime, CommonField.DateTimeType type) {
		Date date = parse(dateTime);
		if (date == null) {
			return dateTime;
		}
		return new SimpleDateFormat(type == CommonField.DateTimeType.shortTime ? "HH:mm" : "yyyy-MM-dd HH:mm")
				.format(date);
	}

	public static String makeDate(String dateTime, CommonField.DateTimeType type) {
		return formatDateTimeStr(dateTime, type);
	}

	/** The end moved by as much as the start moved from oldStart to newStart ("yyyy-MM-dd HH:mm:ss"). */
	public static String getTimeDifference(String oldStart, String newStart, String end) {
		Date from = parse(oldStart), to = parse(newStart), last = parse(end);
		if (from == null || to == null || last == null) {
			return end;
		}
		// Example: the start moved from 10:00 to 12:30 (+2.5 h), so an end of 11:00 becomes 13:30.
		// If any of the three is not a date, end comes back unchanged.
		return getDateTimeStr(new Date(last.getTime() + to.getTime() - from.getTime()));
	}

	/** Whether a "yyyy-MM-dd" day comes after today. */
	public static boolean isfuture(String day) {
		Date date = parse(day);
		// Compares day texts, not instants, so any time today is not in the future. "yyyy-MM-dd"
		// sorts the same as text and as a date.
		return date != null && getDateStr(date).compareTo(getDateStr(new Date())) > 0;
	}

	private static Date parse(String text) {
		if (text == null) {
			return null;
		}
		for (String pattern : PATTERNS) {
			// The length check comes first because SimpleDateFormat.parse ignores text past its
			// pattern. Without it, "yyyy-MM-dd" would accept every longer text.
			if (text.trim().length() == pattern.length()) {
				Date date = StringToDate(text.trim(), pattern);
				if (date != null) {
					return date;
				}
			}
		}
		return null;
	}
}
