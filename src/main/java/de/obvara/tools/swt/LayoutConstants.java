package de.obvara.tools.swt;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.graphics.Point;

/**
 * The layout measures of dialogs and pages (JFace dialog defaults, in pixels).
 */
public class LayoutConstants {

	private LayoutConstants() {
	}

	/** Width of a normal entry field. */
	public static int getEntryFieldWidth() {
		return IDialogConstants.ENTRY_FIELD_WIDTH;
	}

	/** Indent of a control below its group label. */
	public static int getIndent() {
		// Fully qualified because this class has the same simple name as the JFace one.
		return org.eclipse.jface.layout.LayoutConstants.getIndent();
	}

	/** Outer margins (x: width, y: height) of a dialog area. */
	public static Point getMargins() {
		return org.eclipse.jface.layout.LayoutConstants.getMargins();
	}

	/** Width of a medium entry field. */
	public static int getMediumEntryFieldWidth() {
		// A half and a quarter of the normal width, in the same units.
		return IDialogConstants.ENTRY_FIELD_WIDTH / 2;
	}

	/** Width of a small entry field (numbers). */
	public static int getSmallEntryFieldWidth() {
		return IDialogConstants.ENTRY_FIELD_WIDTH / 4;
	}

	/** Spacing (x: horizontal, y: vertical) between controls. */
	public static Point getSpacing() {
		return org.eclipse.jface.layout.LayoutConstants.getSpacing();
	}
}
