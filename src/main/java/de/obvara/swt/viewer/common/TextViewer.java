package de.obvara.swt.viewer.common;

import org.eclipse.swt.widgets.Composite;

/**
 * A viewer for a string in a text field; an empty field is the empty string.
 */
public class TextViewer extends TextBasedViewer<String> {

	public TextViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected String defaultValue() {
		return ""; //$NON-NLS-1$
	}

	@Override
	protected String parseValue(String string) {
		return string == null ? "" : string; //$NON-NLS-1$
	}

	/**
	 * The text shown (read from the field).
	 */
	public String stringValue() {
		// The field is read into the model first, so this returns what was typed rather than the
		// last value set.
		updateModel();
		String value = getValue();
		return value == null ? "" : value; //$NON-NLS-1$
	}
}
