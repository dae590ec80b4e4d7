/*
 * Exposes a PDF signature form field to scripts with type "signature". getSignatureField casts the
 * inherited field back to its signature type, and supportsProperty hides only defaultValue,
 * leaving every other property supported.
 */
package com.rentatix.scripting.javascript.application.scriptable.pdf;

import de.obvara.pdf.pd.PDAFSignatureField;

public class JSSSignatureField extends JSSField {

	protected JSSSignatureField(PDAFSignatureField field) {
		super(field);
	}

	static public JSSSignatureField create(PDAFSignatureField field) {
		return new JSSSignatureField(field);
	}

	@Override
	protected void publish() {
		super.publish();
	}

	protected PDAFSignatureField getSignatureField() {
		return (PDAFSignatureField) getField();
	}

	public String getClassName() {
		return "JSSSignatureField";
	}

	@Override
	protected boolean supportsProperty(String name) {
		if ("defaultValue".equals(name)) {
			return false;
		}
		return true;
	}

	@Override
	public String getType() {
		return "signature";
	}

}
