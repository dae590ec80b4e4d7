/*
 * Draws an outline box over its client area, one pixel in from each edge, on a canvas painted only
 * by its paint listener. Stroke type, rounding, fill and colors are plain properties read on every
 * paint. The setters do not redraw, so a change appears on the next paint.
 */
package com.rentatix.application.pdf.annotation.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A small control that draws a box, eg rounded and dashed, optionally filled.
 * 
 */
public class MarkingBox extends Canvas {

	/**
	 * onPaint recognises only these two values; any other value leaves the GC's current line
	 * style.
	 */
	public static final int ST_DASHED = 0;
	public static final int ST_NORMAL = 1;

	private int strokeType = ST_DASHED;

	private boolean rounded = true;

	private boolean filled = false;

	private Color color;

	private Color fillColor;

	public MarkingBox(Composite parent) {
		// With NO_BACKGROUND, SWT does not clear the area before painting, so only the box itself
		// is drawn.
		this(parent, SWT.NO_BACKGROUND);
	}

	public MarkingBox(Composite parent, int style) {
		super(parent, style);
		addPaintListener(new PaintListener() {

			public void paintControl(PaintEvent e) {
				onPaint(e);
			}
		});
	}

	public void setColor(Color v) {
		color = v;
	}

	public Color getColor() {
		return color;
	}

	public void setFillColor(Color v) {
		fillColor = v;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public void setFilled(boolean v) {
		filled = v;
	}

	public boolean isFilled() {
		return filled;
	}

	public void setRounded(boolean v) {
		rounded = v;
	}

	public boolean isRounded() {
		return rounded;
	}

	public void setStrokeType(int v) {
		strokeType = v;
	}

	public int getStrokeType() {
		return strokeType;
	}

	protected void onPaint(PaintEvent e) {
		GC gc = e.gc;
		if (this.strokeType == ST_DASHED) {
			// A one-element dash array gives 3-pixel dashes separated by 3-pixel gaps.
			gc.setLineDash(new int[] { 3 });
		} else if (this.strokeType == ST_NORMAL) {
			gc.setLineStyle(SWT.LINE_SOLID);
		}
		// A null color keeps whatever the GC already has.
		if (color != null) {
			gc.setForeground(color);
		}
		if (fillColor != null) {
			gc.setBackground(fillColor);
		}
		if (rounded) {
			// Corner arcs are a quarter of each dimension, so a 40x20 area gets arcs of 10 by 5.
			// The fill is drawn after the outline over the same rectangle.
			gc.drawRoundRectangle(1, 1, getClientArea().width - 2,
					getClientArea().height - 2, getClientArea().width / 4,
					getClientArea().height / 4);
			if (filled) {
				gc.fillRoundRectangle(1, 1, getClientArea().width - 2,
						getClientArea().height - 2,
						getClientArea().width / 4,
						getClientArea().height / 4);
			}
		} else {
			gc.drawRectangle(1, 1, getClientArea().width - 2,
					getClientArea().height - 2);
			if (filled) {
				gc.fillRectangle(1, 1, getClientArea().width - 2,
						getClientArea().height - 2);
			}
		}
	}
}
