/*
 * Parses date and time strings using form-style patterns. parseDateTime converts the caller's
 * pattern to SimpleDateFormat syntax and tries it first. It then tries each format in a fixed
 * fallback array in order and returns the first Date that parses, or null. The fallback arrays are
 * built once, at class load, from the default locale.
 */
package com.rentatix.scripting.javascript.application.pdf.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Provides date/time formatting utilities for the wrappers
 */
public class DateTools {

	/**
	 * Indexes 0–3 are the locale's SHORT to FULL date styles; 4 and 5 are compact digit-only forms
	 * whose month/day order follows the default language.
	 */
	public static DateFormat[] dateFormat = new DateFormat[6];

	public static DateFormat[] timeFormat = new DateFormat[4];

	static {
		dateFormat[0] = DateFormat.getDateInstance(DateFormat.SHORT);
		dateFormat[1] = DateFormat.getDateInstance(DateFormat.MEDIUM);
		dateFormat[2] = DateFormat.getDateInstance(DateFormat.LONG);
		dateFormat[3] = DateFormat.getDateInstance(DateFormat.FULL);
		if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
			dateFormat[4] = new SimpleDateFormat("MMddyy");
			dateFormat[5] = new SimpleDateFormat("MMddyyyy");
		} else {
			dateFormat[4] = new SimpleDateFormat("ddMMyy");
			dateFormat[5] = new SimpleDateFormat("ddMMyyyy");
		}
		// Non-lenient parsing makes an invalid value such as month 13 fail and move on to the next
		// format instead of rolling over.
		for (int i = 0; i < 6; ++i)
			dateFormat[i].setLenient(false);
		timeFormat[0] = DateFormat.getTimeInstance(DateFormat.SHORT);
		timeFormat[1] = DateFormat.getTimeInstance(DateFormat.MEDIUM);
		timeFormat[2] = DateFormat.getTimeInstance(DateFormat.LONG);
		timeFormat[3] = DateFormat.getTimeInstance(DateFormat.FULL);
	}

	/**
	 * m -> M and other way round
	 * 
	 * @param cfPattern
	 * @return the Java date pattern
	 */
	public static String convertPatternAF2Java(String cfPattern) {
		// Swaps the case of 'm' and 'M' and turns "tt" into "a", e.g. "mm/dd/yyyy HH:MM tt"
		// becomes "MM/dd/yyyy HH:mm a".
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < cfPattern.length(); ++i) {
			char c = cfPattern.charAt(i);
			switch (c) {
			case 'm':
				buffer.append('M');
				break;
			case 'M':
				buffer.append('m');
				break;
			default:
				buffer.append(c);
			}
		}
		// "tt" is the AM/PM marker
		return buffer.toString().replaceAll("tt", "a");
	}

	public static Date makeDate(String dateString, String AFformat) {
		return parseDateTime(dateString, AFformat, dateFormat);
	}

	public static Date makeTime(String dateString, String AFformat) {
		return parseDateTime(dateString, AFformat, timeFormat);
	}

	public static Date parseDateTime(String dateString, String AFformat,
			DateFormat[] fallback) {
		if (dateString == null || dateString.trim().length() == 0)
			return null;
		Date date;
		AFformat=convertPatternAF2Java(AFformat);
		// With SimpleDateFormat, a "yy" pattern still takes a four-digit year literally, and a
		// two-digit year is placed within 80 years before and 20 after the present.
		AFformat=AFformat.replaceAll("yyyy","yy");
		DateFormat df = new SimpleDateFormat(AFformat);
		df.setLenient(false);
		// try the given pattern first, then the fallback formats
		for (int i = -1; i < fallback.length; ++i) {
			DateFormat usedFormat = null;
			if (i == -1)
				usedFormat = df;
			else
				usedFormat = fallback[i];
			try {
				date = usedFormat.parse(dateString);
				return date;
			} catch (ParseException e) {
			}
		}
		return null;
	}
}
