/*
 * Supplies a JFace styler that colors a text range with SWT system colors given as SWT color
 * constants, where -1 leaves that side (foreground or background) unchanged.
 */
package com.rentatix.docproc.xml.common;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;

public class XMLStyler extends StyledString.Styler {
	/**
	 * -1 is the "no color" sentinel tested in applyStyles.
	 */
	private int foregroundColor = -1;
	private int backgroundColor = -1;

	public XMLStyler(int color) {
		this(color, -1);
	}

	public XMLStyler(int foregroundColor, int backgroundColor) {
		this.foregroundColor = foregroundColor;
		this.backgroundColor = backgroundColor;
	}

	@Override
	public void applyStyles(TextStyle textStyle) {
		if (foregroundColor != -1) {
			// Display.getCurrent() is bound to the calling thread, so styles must be applied on
			// the UI thread.
			textStyle.foreground = Display.getCurrent().getSystemColor(
					foregroundColor);
		}

		if (backgroundColor != -1) {
			textStyle.background = Display.getCurrent().getSystemColor(
					backgroundColor);
		}
	}
}
