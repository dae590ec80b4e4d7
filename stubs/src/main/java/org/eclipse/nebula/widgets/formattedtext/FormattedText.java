// Stand-in for the Eclipse Nebula FormattedText (org.eclipse.nebula.widgets.formattedtext.FormattedText), as a plain SWT text wrapper.
package org.eclipse.nebula.widgets.formattedtext;

import org.eclipse.swt.widgets.Text;

/**
 * Wraps the text control a formatted text edits.
 */
public class FormattedText {

	private final Text text;

	/**
	 * Unlike Nebula's FormattedText, it has no formatter and adds nothing to the given Text.
	 */
	public FormattedText(Text text) {
		this.text = text;
	}

	public Text getControl() {
		return text;
	}
}
