package de.obvara.tools.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Grid layout helpers for dialogs and pages.
 */
public class GridLayoutTools {

	/** Width hint of wrapping labels, so they wrap instead of widening the dialog. */
	private static final int WRAP_WIDTH_HINT = 200;

	private GridLayoutTools() {
	}

	/**
	 * Lets the control fill the row horizontally.
	 */
	public static void applyHorizontalFill(Control control) {
		// Takes spare width but keeps its own height, centered vertically; the parent must use a
		// GridLayout.
		control.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	/**
	 * Gives the composite a grid layout and lets it fill the row horizontally.
	 */
	public static GridLayout applyHorizontalFill(Composite composite, int columns,
			boolean margins) {
		GridLayout layout = applyLayout(composite, columns, margins);
		// This GridData is for the composite's parent, which must use a GridLayout as well.
		applyHorizontalFill(composite);
		return layout;
	}

	/**
	 * Gives the composite a grid layout of the columns (not of equal width), with the standard
	 * margins or none.
	 */
	public static GridLayout applyLayout(Composite composite, int columns, boolean margins) {
		GridLayout layout = new GridLayout(columns, false);
		configureLayout(layout, margins);
		composite.setLayout(layout);
		return layout;
	}

	/**
	 * Sets the standard spacing and the standard margins (or none).
	 */
	public static void configureLayout(GridLayout layout, boolean margins) {
		SWTTools.configureLayout(layout, margins);
	}

	/**
	 * A label that wraps its text and fills the row.
	 */
	public static Label createWrappingLabel(Composite parent, int style) {
		Label label = new Label(parent, style | SWT.WRAP);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// The hint sets the preferred width; filling still lets the label grow with the row.
		data.widthHint = WRAP_WIDTH_HINT;
		// Spans the full row only if the parent's layout is already set, so set it before creating
		// the label.
		if (parent.getLayout() instanceof GridLayout) {
			data.horizontalSpan = ((GridLayout) parent.getLayout()).numColumns;
		}
		label.setLayoutData(data);
		return label;
	}
}
