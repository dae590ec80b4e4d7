/*
 * Shows and parses floating point numbers in the default locale's number format and hands them on
 * as Float values.
 */
package de.obvara.swt.viewer.common;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import org.eclipse.swt.widgets.Composite;

/**
 * A viewer for a floating point number (in the format of the default locale).
 */
public class FloatViewer extends NumberViewer {

	public FloatViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected Number convert(Number number) {
		// Example: a parsed Double 2.5 becomes Float 2.5; null stays null.
		return number == null ? null : Float.valueOf(number.floatValue());
	}

	@Override
	protected NumberFormat createNumberFormat() {
		NumberFormat format = NumberFormat.getNumberInstance();
		// Example: 1.23456789 is shown as 1.234568.
		format.setMaximumFractionDigits(6);
		return format;
	}

	@Override
	protected String getAllowedCharacters() {
		DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
		// Takes the locale's decimal separator, for example ',' in a German locale, plus a minus
		// sign and the exponent letters. The grouping separator is not added.
		return "-eE" + symbols.getDecimalSeparator(); //$NON-NLS-1$
	}
}
