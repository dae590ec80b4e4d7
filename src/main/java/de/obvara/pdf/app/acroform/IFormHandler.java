package de.obvara.pdf.app.acroform;

import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDWidgetAnnotation;

import java.util.List;

/**
 * Changes the values of the form fields of a document the way a viewer does: with the field's
 * validate and calculate actions and new appearances.
 */
public interface IFormHandler {

	/**
	 * Whether changed values trigger the calculations of the form.
	 */
	public boolean isCalculate();

	/**
	 * Run the calculate actions of the form in calculation order.
	 */
	public void recalculate();

	/**
	 * Run the calculate actions after <code>source</code> changed.
	 */
	public void recalculate(PDAcroFormField source);

	/**
	 * Reset all fields to their default values.
	 */
	public void resetFields();

	/**
	 * Reset the fields named (qualified names) or, with <code>exclude</code>, all others.
	 */
	@SuppressWarnings("rawtypes")
	public void resetFields(List fieldNames, boolean exclude);

	/**
	 * Switches calculations on or off for the handler's document. isCalculate reports the setting.
	 */
	public void setCalculate(boolean calculate);

	/**
	 * Set the value of the field of <code>widget</code>: a String, a list of Strings, a COS
	 * object (a state name for buttons) or null.
	 */
	public void setFieldValue(PDWidgetAnnotation widget, Object value);
}
