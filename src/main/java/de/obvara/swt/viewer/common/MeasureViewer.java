/*
 * Combines a FloatViewer for the number with an EnumViewer for the unit, side by side. The
 * viewer's value is only the number as a Double; the unit is read and set separately through the
 * enum viewer. Changes in either child fire this viewer's valueChanged, and a change in the number
 * also updates the value.
 */
package de.obvara.swt.viewer.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.enumeration.common.EnumUnit;

/**
 * A viewer for a measure: a number and its unit (a number field and a unit drop-down).
 */
public class MeasureViewer extends Viewer<Double> {

	private FloatViewer scalar;

	private EnumViewer<EnumUnit> unit;

	public MeasureViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		// Takes the current number from the float field as this viewer's value.
		basicSetValue(scalar.doubleValue());
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		Double value = basicGetValue();
		// A null value is shown as 0.
		scalar.setValue(value == null ? 0.0 : value.doubleValue());
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite composite = new Composite(parent, style);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		scalar = new FloatViewer(composite, SWT.BORDER);
		scalar.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Keeps the value in step with typed numbers, so listeners of this viewer see the new
		// number.
		scalar.addValueChangedListener(event -> {
			basicSetValue(scalar.doubleValue());
			valueChanged();
		});
		unit = new EnumViewer<>(composite, SWT.NONE);
		unit.getControl().setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// A unit change does not alter the value; it only tells this viewer's listeners.
		unit.addValueChangedListener(event -> valueChanged());
		return composite;
	}

	@Override
	protected Double defaultValue() {
		return Double.valueOf(0);
	}

	public EnumUnit getEnumUnit() {
		return unit.getEnumItem();
	}

	public double getScalarValue() {
		// Reads the field first, so the number typed so far is returned; null gives 0.
		updateModel();
		Double value = getValue();
		return value == null ? 0 : value.doubleValue();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setEnumMeta(EnumMeta<? extends EnumUnit> meta) {
		// The raw cast lets an EnumMeta of any EnumUnit subtype be passed to the EnumViewer typed
		// on EnumUnit.
		unit.setEnumMeta((EnumMeta) meta);
	}

	public void setEnumUnit(EnumUnit enumUnit) {
		unit.setEnumItem(enumUnit);
	}

	public void setScalarValue(double value) {
		setValue(Double.valueOf(value));
	}

	@Override
	protected void updateEnablement() {
		// Both child viewers are created together in createControl, so one null check covers the
		// calls before it has run.
		if (scalar != null) {
			scalar.setEnabled(isEnabled());
			unit.setEnabled(isEnabled());
		}
	}
}
