package de.obvara.pdf.cds;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.pdfbox.util.DateConverter;

import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;

/**
 * A PDF date (a string "D:YYYYMMDDHHmmSSOHH'mm'"); parsing and formatting are PDFBox's.
 */
public class CDSDate {

	/**
	 * The date of a string object, or null when it is none or cannot be read.
	 */
	public static CDSDate createFromCOS(COSObject object) {
		if (object == null || object.asString() == null) {
			return null;
		}
		Calendar calendar = DateConverter.toCalendar(object.stringValue());
		return calendar == null ? null : new CDSDate(calendar);
	}

	/**
	 * The date for display in the default locale; empty for null.
	 */
	public static String format(CDSDate date) {
		if (date == null) {
			return ""; //$NON-NLS-1$
		}
		return DateFormat.getDateTimeInstance().format(date.toDate());
	}

	private final Calendar calendar;

	public CDSDate(Calendar calendar) {
		this.calendar = calendar;
	}

	public CDSDate(Date date) {
		this.calendar = Calendar.getInstance();
		this.calendar.setTime(date);
	}

	/**
	 * The date as PDF string object.
	 */
	public COSString cosGetObject() {
		return COSString.create(stringValue());
	}

	/**
	 * The PDF date string.
	 */
	public String stringValue() {
		return DateConverter.toString(calendar);
	}

	/**
	 * The date for display in the default locale.
	 */
	public String toFormattedString() {
		return format(this);
	}

	public Calendar toCalendar() {
		return calendar;
	}

	public Date toDate() {
		return calendar.getTime();
	}

	@Override
	public String toString() {
		return stringValue();
	}
}
