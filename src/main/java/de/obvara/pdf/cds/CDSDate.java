package de.obvara.pdf.cds;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.apache.pdfbox.util.DateConverter;

import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;

/**
 * A PDF date (a string "D:YYYYMMDDHHmmSSOHH'mm'"); parsing and formatting are PDFBox's. A date
 * read from a file keeps its string; a string that is no valid date fails in {@link #toDate()}.
 */
public class CDSDate {

	/**
	 * The date of a string object, or null when it is none.
	 */
	public static CDSDate createFromCOS(COSObject object) {
		// Only string objects give a date; a name, number or other object gives null.
		if (object == null || object.asString() == null) {
			return null;
		}
		return new CDSDate(object.stringValue());
	}

	/**
	 * The date for display in the default locale; empty for null, the PDF string as it is when
	 * it is no valid date.
	 */
	public static String format(CDSDate date) {
		if (date == null) {
			return ""; //$NON-NLS-1$
		}
		try {
			return DateFormat.getDateTimeInstance().format(date.toDate());
		} catch (ParseException e) {
			// A string that is no valid date is shown as read.
			return date.stringValue();
		}
	}

	private final Calendar calendar;

	/** the PDF string read, <code>null</code> for a date made from a time */
	private final String text;

	public CDSDate(Calendar calendar) {
		this.calendar = calendar;
		this.text = null;
	}

	public CDSDate(Date date) {
		// Calendar.getInstance uses the default time zone and locale.
		this.calendar = Calendar.getInstance();
		this.calendar.setTime(date);
		this.text = null;
	}

	private CDSDate(String text) {
		// A null calendar marks a string that is no valid date. The text is kept so stringValue
		// can still return it.
		this.calendar = DateConverter.toCalendar(text);
		this.text = text;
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
		// A parsed date is always rebuilt from the calendar, so the string may come back in
		// PDFBox's form rather than as read. Only an unparsable string returns unchanged.
		return calendar == null ? text : DateConverter.toString(calendar);
	}

	/**
	 * The date for display in the default locale.
	 */
	public String toFormattedString() {
		return format(this);
	}

	/**
	 * The date, <code>null</code> when the PDF string is no valid date.
	 */
	public Calendar toCalendar() {
		return calendar;
	}

	/**
	 * The date; fails when the PDF string is no valid date.
	 */
	public Date toDate() throws ParseException {
		if (calendar == null) {
			// The error offset is always 0.
			throw new ParseException("no PDF date: " + text, 0); //$NON-NLS-1$
		}
		return calendar.getTime();
	}

	@Override
	public String toString() {
		return stringValue();
	}
}
