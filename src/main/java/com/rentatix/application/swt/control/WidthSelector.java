/*
 * Wraps a spinner that stores the width in tenths of a point: one decimal digit, a range of 0 to
 * 200 and a step of 5 give 0 to 20.0 points in steps of 0.5.
 */
package com.rentatix.application.swt.control;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;

/**
 * Selects a line width in points (0 to 20, in steps of 0.5).
 */
public class WidthSelector extends Composite {

	private static final int DIGITS = 1;

	private final Spinner spinner;

	public WidthSelector(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		spinner = new Spinner(this, SWT.BORDER);
		spinner.setDigits(DIGITS);
		spinner.setMinimum(0);
		spinner.setMaximum(200);
		spinner.setIncrement(5);
		spinner.setPageIncrement(10);
	}

	public Spinner getSpinner() {
		return spinner;
	}

	/**
	 * The width in points.
	 */
	public float getValue() {
		// Turns tenths back into points; for example, 15 becomes 1.5.
		return spinner.getSelection() / 10f;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		spinner.setEnabled(enabled);
	}

	public void setValue(float width) {
		// Rounds to the nearest tenth; for example, 1.26 gives 13, shown as 1.3.
		spinner.setSelection(Math.round(width * 10));
	}
}
