package com.rentatix.scripting.javascript.application.scriptable.pdf;

import de.obvara.pdf.pd.PDAFButtonField;
import de.obvara.pdf.pd.PDAnnotationTools;
import de.obvara.pdf.pd.PDWidgetAnnotation;

import org.mozilla.javascript.ScriptableObject;

/**
 * Base class for button fields whose widgets can be checked
 */
public abstract class JSSChoicebuttonField extends JSSButtonField {
	protected JSSChoicebuttonField(PDAFButtonField field) {
		super(field);
	}

	/**
	 * A widget counts as checked when the field value equals that widget's checked state name; no
	 * value means unchecked.
	 */
	public boolean isBoxChecked(int nWidget) {
		PDAFButtonField fld = getButtonField();

		// If there is no value, then it is not checked
		String value = fld.getValueString();
		if (value == null) {
			return false;
		}

		PDWidgetAnnotation wa = (PDWidgetAnnotation) fld.getAnnotation(nWidget);

		String stateChecked = PDAnnotationTools.getStateChecked(wa)
				.stringValue();
		boolean isChecked = value.equals(stateChecked);
		return isChecked;
	}

	/**
	 * Compares the default value of the logical root field, not the current value, with the
	 * widget's checked state; the current value is only checked for null.
	 */
	public boolean isDefaultChecked(int nWidget) {
		PDAFButtonField fld = getButtonField();

		// If there is no value, then it is not checked
		String value = fld.getValueString();
		if (value == null) {
			return false;
		}

		PDWidgetAnnotation wa = (PDWidgetAnnotation) fld.getAnnotation(nWidget);

		String stateChecked = PDAnnotationTools.getStateChecked(wa)
				.stringValue();

		String defaultValue = fld.getLogicalRoot()
				.cosGetDefaultValue().stringValue();
		boolean isChecked = defaultValue.equals(stateChecked);
		return isChecked;
	}

	protected void publish() {
		super.publish();

		defineFunctionProperties(new String[] { "isBoxChecked",
				"isDefaultChecked" }, JSSChoicebuttonField.class,
				ScriptableObject.DONTENUM);
	}

}
