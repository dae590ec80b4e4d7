/*
 * Wraps a combo box choice field for scripts, adding an editable property to the inherited
 * choice-field members and reporting the type "combobox".
 */
package com.rentatix.scripting.javascript.application.scriptable.pdf;

import de.obvara.pdf.pd.PDAFChoiceField;

import org.mozilla.javascript.ScriptableObject;

/**
 * Wrapper of the form combo field
 */
public class JSSComboField extends JSSChoiceField {
	
	
	protected JSSComboField(PDAFChoiceField field) {
		super(field);
	}
	
	public static JSSComboField create(PDAFChoiceField field) {
		return new JSSComboField(field);
	}

	public String getClassName() {
		return "JSSComboField";
	}
	
	/**
	 * editable is read from the choice field but written through the field's flags object.
	 */
	public boolean getEditable() {
		return getChoiceField().isEdit();
	}
	
	public void setEditable(boolean value) {
		getField().getFieldFlags().setEdit(value);
	}
	
	protected void publish() {
		super.publish();

		defineProperty("editable", JSSComboField.class, ScriptableObject.DONTENUM);

	}
	
	public String getType() {
		return "combobox";
	}
}
