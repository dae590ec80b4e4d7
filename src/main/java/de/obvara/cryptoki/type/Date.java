package de.obvara.cryptoki.type;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A Cryptoki date (CK_DATE): year, month and day as ASCII digits "YYYYMMDD".
 */
public class Date {

	/**
	 * The UTC day of <code>date</code>; null for null.
	 */
	public static Date createDate(java.util.Date date) {
		if (date == null) {
			return null;
		}
		// UTC makes the day independent of the default time zone.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
		calendar.setTime(date);
		// Calendar.MONTH counts from 0, hence the +1.
		return new Date(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	private final int year;

	private final int month;

	private final int day;

	public Date(int year, int month, int day) {
		super();
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getDay() {
		return day;
	}

	/**
	 * The 8 bytes of the CK_DATE.
	 */
	public byte[] getEncoded() {
		// This is 8 bytes only for years 0 to 9999 with two-digit month and day; a larger year
		// gives more bytes.
		return toString().getBytes(StandardCharsets.US_ASCII);
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	@Override
	public String toString() {
		return String.format("%04d%02d%02d", year, month, day); //$NON-NLS-1$
	}

}
