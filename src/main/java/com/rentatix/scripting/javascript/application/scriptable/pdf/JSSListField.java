/*
 * Script object for list box fields. It reports its type as listbox and adds a multipleSelection
 * property on top of the choice field's properties, which reads and writes the field's
 * multi-select flag.
 */
package com.rentatix.scripting.javascript.application.scriptable.pdf;

import de.obvara.pdf.pd.AcroFormFieldFlags;
import de.obvara.pdf.pd.PDAFChoiceField;

/**
 * The script object of a list box field.
 */
public class JSSListField extends JSSChoiceField {

	private static final long serialVersionUID = 1L;

	public static JSSListField create(PDAFChoiceField field) {
		return new JSSListField(field);
	}

	protected JSSListField(PDAFChoiceField field) {
		super(field);
	}

	@Override
	public String getClassName() {
		return "JSSListField"; //$NON-NLS-1$
	}

	public boolean getMultipleSelection() {
		return getField().getFieldFlags().isMultiSelect();
	}

	@Override
	public String getType() {
		return "listbox"; //$NON-NLS-1$
	}

	@Override
	protected void publish() {
		// The superclass publishes first, so the inherited properties exist before
		// multipleSelection is added.
		super.publish();
		defineProperty("multipleSelection", JSSListField.class, PERMANENT); //$NON-NLS-1$
	}

	public void setMultipleSelection(boolean multiple) {
		// Changes only the flag; the field's current values are left as they are.
		getField().getFieldFlags().set(AcroFormFieldFlags.Bit_MultiSelect, multiple);
	}
}
