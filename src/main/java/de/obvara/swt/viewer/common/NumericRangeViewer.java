package de.obvara.swt.viewer.common;

import java.io.IOException;

import org.eclipse.swt.widgets.Composite;

import de.obvara.tools.number.NumberParser;
import de.obvara.tools.number.NumberWrapper;

/**
 * A viewer for a numeric range (e.g. "1-3,5") in a text field; text that is no valid range is
 * shown as an error and not taken.
 */
public class NumericRangeViewer extends TextBasedViewer<NumberWrapper> {

	public NumericRangeViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected String formatValue(Object value) {
		// Shown with NumberWrapper's toString, because no Format is set for this viewer.
		return value == null ? formatNull() : value.toString();
	}

	@Override
	protected NumberWrapper parseValue(String string) {
		if (string == null || string.trim().isEmpty()) {
			return null;
		}
		// Failures of either kind become null, which validate refuses, so the field is marked as
		// an error.
		try {
			return NumberParser.parseInteger(string.trim());
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	@Override
	protected boolean validate(Object object) {
		return object != null;
	}
}
