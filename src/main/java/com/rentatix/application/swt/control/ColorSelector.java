/*
 * Keeps one colour in value, where null means "no colour", and shows it as a 32 by 14 swatch image
 * on a push button. Pressing the button opens the colour dialog; a chosen colour is stored and
 * announced to this composite's listeners as an SWT.Selection event. setNullAllowed adds or
 * removes a check box that switches value between null and black, and setColorValue keeps that
 * box's checked state in step. Float components are turned into bytes by toByte.
 */
package com.rentatix.application.swt.control;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;

/**
 * A button showing a colour; pressing it opens the colour dialog. Where "no colour" is allowed
 * ({@link #setNullAllowed(boolean)}) a check box beside it switches the colour off. Colours are
 * set and read as SWT {@link RGB} or as PDF colour components (three floats 0..1).
 */
public class ColorSelector extends Composite {

	private final Button button;

	private Image image;

	private Button noneButton;

	private boolean nullAllowed;

	/**
	 * Starts as black, so the swatch shows a colour until null is set where allowed.
	 */
	private RGB value = new RGB(0, 0, 0);

	public ColorSelector(Composite parent) {
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		button = new Button(this, SWT.PUSH);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				open();
			}
		});
		addDisposeListener(e -> {
			if (image != null) {
				image.dispose();
			}
		});
		updateImage();
	}

	public Button getButton() {
		return button;
	}

	/**
	 * The colour, or null when "no colour" is chosen.
	 */
	public RGB getColorValue() {
		// Returns a copy, so changing the result cannot alter the held colour behind the swatch's
		// back.
		return value == null ? null : new RGB(value.red, value.green, value.blue);
	}

	/**
	 * The colour as three components 0..1, or null when "no colour" is chosen.
	 */
	public float[] getColorValues() {
		if (value == null) {
			return null;
		}
		// For example, red 255 gives 1.0 and 128 gives about 0.502.
		return new float[] { value.red / 255f, value.green / 255f, value.blue / 255f };
	}

	public boolean isNullAllowed() {
		return nullAllowed;
	}

	protected void open() {
		ColorDialog dialog = new ColorDialog(getShell());
		if (value != null) {
			dialog.setRGB(value);
		}
		RGB rgb = dialog.open();
		if (rgb != null) {
			setColorValue(rgb);
			// Only dialog choices and check box clicks send this event; setColorValue itself sends
			// none.
			notifyListeners(SWT.Selection, null);
		}
	}

	public void setColorValue(RGB rgb) {
		// A null is ignored while "no colour" is not allowed, so the colour stays as it was.
		if (rgb == null && !nullAllowed) {
			return;
		}
		value = rgb == null ? null : new RGB(rgb.red, rgb.green, rgb.blue);
		if (noneButton != null) {
			noneButton.setSelection(value == null);
		}
		updateImage();
	}

	/**
	 * Sets the colour from components 0..1 (grey for one component, RGB for three, CMYK for
	 * four); null chooses "no colour" where allowed.
	 */
	public void setColorValues(float[] values) {
		if (values == null) {
			setColorValue(null);
			return;
		}
		float r;
		float g;
		float b;
		if (values.length == 1) {
			r = g = b = values[0];
		} else if (values.length == 4) {
			// CMYK to RGB: each channel is (1 - ink) × (1 - black); for example, C 0.2 and K 0.5
			// give r = 0.8 × 0.5 = 0.4, which toByte turns into 102.
			r = (1 - values[0]) * (1 - values[3]);
			g = (1 - values[1]) * (1 - values[3]);
			b = (1 - values[2]) * (1 - values[3]);
		} else if (values.length >= 3) {
			r = values[0];
			g = values[1];
			b = values[2];
		} else {
			// Empty and two-element arrays leave the colour unchanged.
			return;
		}
		setColorValue(new RGB(toByte(r), toByte(g), toByte(b)));
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		button.setEnabled(enabled);
		if (noneButton != null) {
			noneButton.setEnabled(enabled);
		}
	}

	public void setNullAllowed(boolean nullAllowed) {
		this.nullAllowed = nullAllowed;
		if (nullAllowed && noneButton == null) {
			noneButton = new Button(this, SWT.CHECK);
			noneButton.setText(PACKAGE.Messages.getString("ColorSelector.none")); //$NON-NLS-1$
			noneButton.setSelection(value == null);
			noneButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (noneButton.getSelection()) {
						value = null;
					} else if (value == null) {
						// Unchecking after "no colour" falls back to black, since no earlier
						// colour is kept.
						value = new RGB(0, 0, 0);
					}
					updateImage();
					notifyListeners(SWT.Selection, null);
				}
			});
			layout(true);
		} else if (!nullAllowed && noneButton != null) {
			noneButton.dispose();
			noneButton = null;
			// Without the check box, null can no longer be chosen, so a null colour becomes black.
			if (value == null) {
				value = new RGB(0, 0, 0);
			}
			updateImage();
			layout(true);
		}
	}

	protected int toByte(float component) {
		// Rounds, then clamps, so components outside 0..1 end at 0 or 255; for example, 0.5 × 255
		// = 127.5 rounds to 128.
		return Math.max(0, Math.min(255, Math.round(component * 255)));
	}

	protected void updateImage() {
		// The old image is disposed only after the button holds the new one.
		Image old = image;
		image = new Image(getDisplay(), 32, 14);
		GC gc = new GC(image);
		try {
			if (value == null) {
				gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
				gc.fillRectangle(0, 0, 32, 14);
				// "No colour" is drawn as the widget background crossed by a diagonal line.
				gc.drawLine(0, 13, 31, 0);
			} else {
				Color color = new Color(getDisplay(), value);
				gc.setBackground(color);
				gc.fillRectangle(0, 0, 32, 14);
				color.dispose();
			}
			gc.drawRectangle(0, 0, 31, 13);
		} finally {
			gc.dispose();
		}
		button.setImage(image);
		if (old != null) {
			old.dispose();
		}
	}
}
