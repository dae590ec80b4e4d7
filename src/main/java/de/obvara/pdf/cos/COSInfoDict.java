package de.obvara.pdf.cos;

import java.util.Calendar;

import org.apache.pdfbox.util.DateConverter;

/**
 * The document information dictionary.
 */
public class COSInfoDict extends COSBasedObject {

	public static final COSName DK_Author = COSName.constant("Author"); //$NON-NLS-1$

	public static final COSName DK_CreationDate = COSName.constant("CreationDate"); //$NON-NLS-1$

	public static final COSName DK_Creator = COSName.constant("Creator"); //$NON-NLS-1$

	public static final COSName DK_Keywords = COSName.constant("Keywords"); //$NON-NLS-1$

	public static final COSName DK_ModDate = COSName.constant("ModDate"); //$NON-NLS-1$

	public static final COSName DK_Producer = COSName.constant("Producer"); //$NON-NLS-1$

	public static final COSName DK_Subject = COSName.constant("Subject"); //$NON-NLS-1$

	public static final COSName DK_Title = COSName.constant("Title"); //$NON-NLS-1$

	public static final MetaClass META = new MetaClass<COSInfoDict>(COSInfoDict.class, COSInfoDict::new);

	protected COSInfoDict(COSObject object) {
		super(object);
	}

	/**
	 * A date entry, or null when missing or malformed.
	 */
	public Calendar getDate(COSName name) {
		String text = getFieldString(name, null);
		// Dates are kept as text entries in PDF date syntax; DateConverter turns that text into a
		// Calendar.
		return text == null ? null : DateConverter.toCalendar(text);
	}

	/**
	 * A text entry, or null.
	 */
	public String getString(COSName name) {
		return getFieldString(name, null);
	}

	/**
	 * Sets a date entry.
	 */
	public void setDate(COSName name, Calendar date) {
		// A null date is passed on as null text, the same as setString(name, null).
		setFieldString(name, date == null ? null : DateConverter.toString(date));
	}

	/**
	 * Sets a text entry.
	 */
	public void setString(COSName name, String value) {
		setFieldString(name, value);
	}
}
