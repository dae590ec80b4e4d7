/*
 * Holds line color, fill color and line width for shapes drawn with the mouse, and disposes the
 * SWT Colors it creates when they are replaced or the edget is disposed. clear() drops the shape
 * through the clearShape hook and repaints its area unless the canvas is already disposed.
 */
package de.obvara.swt.edget.shape;

import de.obvara.swt.control.edget.EdgetCanvas;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Generic support for interactive shape definition with the mouse
 */
public abstract class ShapeDefinitionEdget extends ShapeEdget {

	private Color lineColor;
	private Color fillColor;
	private int lineWidth = 1;

	public ShapeDefinitionEdget(EdgetCanvas parent, int style) {
		super(parent, style);
	}

	public void clear() {
		clearShape();
		if (getEdgetCanvas().isDisposed()) {
			return;
		}
		invalidateHotSpot();
	}

	protected void clearShape() {
	}

	@Override
	public void dispose() {
		super.dispose();
		if (lineColor != null) {
			lineColor.dispose();
		}
		if (fillColor != null) {
			fillColor.dispose();
		}
	}

	public Color getLineColor() {
		if (lineColor == null) {
			return getColorBlack();
		}
		return lineColor;
	}

	/**
	 * A width of 0 is treated as unset and stored as 1.
	 */
	public int getLineWidth() {
		if (lineWidth == 0) {
			lineWidth = 1;
		}
		return lineWidth;
	}

	/**
	 * Reads indexes 0 to 2 as red, green and blue; null leaves no color, so getLineColor falls
	 * back to black.
	 */
	public void setLineColor(int[] color) {
		if (lineColor != null) {
			lineColor.dispose();
			lineColor = null;
		}
		if (color != null) {
			lineColor = new Color(getDisplay(), new RGB(color[0], color[1],
					color[2]));
		}
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public void setFillColor(int[] color) {
		if (fillColor != null) {
			fillColor.dispose();
			fillColor = null;
		}
		if (color != null) {
			fillColor = new Color(getDisplay(), new RGB(color[0], color[1],
					color[2]));
		}
	}

}
