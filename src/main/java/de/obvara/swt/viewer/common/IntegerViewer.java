/*
 * Shows and parses whole numbers and hands them on as Integer values.
 */
package de.obvara.swt.viewer.common;

import java.text.NumberFormat;

import org.eclipse.swt.widgets.Composite;

/**
 * A viewer for an integer number.
 */
public class IntegerViewer extends NumberViewer {

	public IntegerViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected Number convert(Number number) {
		// intValue truncates toward zero: 3.7 becomes 3, and -3.7 becomes -3.
		return number == null ? null : Integer.valueOf(number.intValue());
	}

	@Override
	protected NumberFormat createNumberFormat() {
		NumberFormat format = NumberFormat.getIntegerInstance();
		// Parsing stops at the decimal separator, so "12.5" is read as 12.
		format.setParseIntegerOnly(true);
		return format;
	}

	@Override
	protected String getAllowedCharacters() {
		return "-"; //$NON-NLS-1$
	}
}
