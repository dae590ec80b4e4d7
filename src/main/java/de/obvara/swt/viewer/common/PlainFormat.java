/*
 * Formats a value as its presentation label or its string form, and parses text back as the plain
 * string.
 */
package de.obvara.swt.viewer.common;

import de.obvara.tools.presentation.IPresentationSupport;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * Plain ToString() formatting
 * 
 */
public class PlainFormat extends Format {

	@Override
	public StringBuffer format(Object value, StringBuffer appendTo,
			FieldPosition pos) {
		if (value == null) {
			return appendTo.append("");
		}
		String label;
		if (value instanceof IPresentationSupport) {
			label = ((IPresentationSupport) value).getLabel();
		} else {
			label = String.valueOf(value);
		}
		return appendTo.append(label);
	}

	@Override
	public Object parseObject(String source, ParsePosition pos) {
		// Parsing never fails: it takes the rest of the text from the start index and moves the
		// index to the end. For example, "abc" from index 0 yields "abc" with the index at 3.
		String result = source.substring(pos.getIndex());
		pos.setIndex(source.length());
		return result;
	}

}
