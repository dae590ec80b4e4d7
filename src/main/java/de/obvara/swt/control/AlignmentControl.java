/*
 * Lets the user pick one of nine alignment pairs from a grid of radio buttons. Rows run over
 * vertical values from top to bottom, and columns run over horizontal values from left to right.
 * The current pair is kept in hAlign and vAlign. Choosing a button sets both fields and fires
 * SWT.Modify on the control. The setters change the fields and reselect the matching button
 * through updateButtons.
 */
package de.obvara.swt.control;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import de.obvara.tools.enumeration.common.EnumHAlign;
import de.obvara.tools.enumeration.common.EnumVAlign;

/**
 * Selects a horizontal and vertical alignment on a 3 x 3 grid of radio buttons.
 */
public class AlignmentControl extends Composite {

	private static final EnumHAlign[] HALIGNS = { EnumHAlign.LEFT, EnumHAlign.CENTER, EnumHAlign.RIGHT };

	private static final EnumVAlign[] VALIGNS = { EnumVAlign.TOP, EnumVAlign.CENTER, EnumVAlign.BOTTOM };

	/**
	 * Indexed [v][h] in the order the buttons are created, so buttons[1][2] is vertical CENTER
	 * with horizontal RIGHT.
	 */
	private final Button[][] buttons = new Button[3][3];

	private EnumHAlign hAlign = EnumHAlign.META.getDefault();

	private EnumVAlign vAlign = EnumVAlign.META.getDefault();

	public AlignmentControl(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(3, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		for (int v = 0; v < 3; v++) {
			for (int h = 0; h < 3; h++) {
				// These are final copies of the loop indices, which the listener lambda needs.
				final int hIndex = h;
				final int vIndex = v;
				Button button = new Button(this, SWT.RADIO);
				button.setToolTipText(HALIGNS[h].getLabel() + " / " + VALIGNS[v].getLabel()); //$NON-NLS-1$
				button.addListener(SWT.Selection, e -> {
					// A radio switch sends Selection to both the button turned off and the one
					// turned on; only the newly selected one updates the pair, so Modify fires
					// once per change.
					if (((Button) e.widget).getSelection()) {
						hAlign = HALIGNS[hIndex];
						vAlign = VALIGNS[vIndex];
						// The Modify event carries no alignment, so listeners read it through
						// getHAlign and getVAlign.
						notifyListeners(SWT.Modify, new org.eclipse.swt.widgets.Event());
					}
				});
				buttons[v][h] = button;
			}
		}
		updateButtons();
	}

	public EnumHAlign getHAlign() {
		return hAlign;
	}

	public EnumVAlign getVAlign() {
		return vAlign;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (Button[] row : buttons) {
			for (Button button : row) {
				button.setEnabled(enabled);
			}
		}
	}

	/**
	 * Set both alignments.
	 */
	public void setAlign(EnumHAlign hAlign, EnumVAlign vAlign) {
		// A null argument falls back to the enum's META default, so neither field is ever null.
		this.hAlign = hAlign == null ? EnumHAlign.META.getDefault() : hAlign;
		this.vAlign = vAlign == null ? EnumVAlign.META.getDefault() : vAlign;
		updateButtons();
	}

	public void setHAlign(EnumHAlign hAlign) {
		this.hAlign = hAlign == null ? EnumHAlign.META.getDefault() : hAlign;
		updateButtons();
	}

	public void setVAlign(EnumVAlign vAlign) {
		this.vAlign = vAlign == null ? EnumVAlign.META.getDefault() : vAlign;
		updateButtons();
	}

	protected void updateButtons() {
		for (int v = 0; v < 3; v++) {
			for (int h = 0; h < 3; h++) {
				// Exactly one button is selected when both values are in the arrays; a value
				// outside them leaves all nine unselected. The setters reach only this method, so
				// they send no Modify event.
				buttons[v][h].setSelection(HALIGNS[h] == hAlign && VALIGNS[v] == vAlign);
			}
		}
	}
}
