/*
 * Script wrapper for a radio-button field that takes all behavior from JSSChoicebuttonField,
 * adding only its class name and the type "radiobutton".
 */
package com.rentatix.scripting.javascript.application.scriptable.pdf;

import de.obvara.pdf.pd.PDAFButtonField;

public class JSSRadiobuttonField extends JSSChoicebuttonField {

	protected JSSRadiobuttonField(PDAFButtonField field) {
		super(field);
	}

	static public JSSRadiobuttonField create(PDAFButtonField field) {
		return new JSSRadiobuttonField(field);
	}

	@Override
	protected void publish() {
		super.publish();
	}

	public String getClassName() {
		return "JSSRadiobuttonField";
	}

	@Override
	public String getType() {
		return "radiobutton";
	}

}
