/*
 * Styles a StyledString range with SWT system colors given as SWT.COLOR_* constants, where -1
 * leaves that color unchanged; the color is looked up from the current Display only when
 * applyStyles runs.
 */
package de.obvara.swt.viewer.xml;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;

public class XMLStyler extends StyledString.Styler {

	private int foregroundColor = -1;

	private int backgroundColor = -1;

	public XMLStyler(int foregroundColor) {
		this(foregroundColor, -1);
	}

	public XMLStyler(int foregroundColor, int backgroundColor) {
		this.foregroundColor = foregroundColor;
		this.backgroundColor = backgroundColor;
	}

	@Override
	public void applyStyles(TextStyle textStyle) {
		if (foregroundColor != -1) {
			// Display.getCurrent() returns null off the UI thread, so styles must be applied on
			// the UI thread.
			textStyle.foreground = Display.getCurrent().getSystemColor(foregroundColor);
		}
		if (backgroundColor != -1) {
			textStyle.background = Display.getCurrent().getSystemColor(backgroundColor);
		}
	}

}
