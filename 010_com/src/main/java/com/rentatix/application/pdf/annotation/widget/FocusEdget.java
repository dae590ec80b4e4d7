package com.rentatix.application.pdf.annotation.widget;

import de.obvara.swt.control.edget.CommonEdget;
import de.obvara.swt.control.edget.EdgetCanvas;
import de.obvara.swt.control.edget.EdgetEvent;

import java.awt.geom.Rectangle2D;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Represent the border around the field
 */
public class FocusEdget extends CommonEdget {

	private Rectangle2D r;

	private Rectangle bounds;

	public FocusEdget(EdgetCanvas canvas, int style) {
		super(canvas, style);
	}

	protected void adjustBounds() {
		if (getRect() == null) {
			bounds = null;
		} else {
			// The dotted border lies 2 pixels outside the field on every side. For example, a
			// 100x20 rect at (10.7, 10) is truncated first and gives bounds (8, 8, 104, 24).
			bounds = new Rectangle((int) getRect().getX() - 2,
					(int) getRect().getY() - 2,
					(int) getRect().getWidth() + 4,
					(int) getRect().getHeight() + 4);
		}
	}

	/**
	 * Returns the hot spot for this object.
	 * <p>
	 * The hot spot is used to support mouse interactions with this object for
	 * the event management.
	 * </p>
	 * <p>
	 * Prerequisite: The object should be initialized before this methode is
	 * called.
	 * </p>
	 * 
	 * @return a rectangle representing the hot spot for this object.
	 */
	protected Rectangle getBounds() {
		return bounds;
	}

	public Rectangle2D getRect() {
		return r;
	}

	public void invalidateHotSpot() {
		if (bounds != null) {
			redrawModel(bounds.x, bounds.y, bounds.width, bounds.height);
		}
	}

	protected void onPaintAlways(EdgetEvent event) {
		// Nothing is painted until setRect has been given a non-null rectangle.
		if (getBounds() == null)
			return;

		event.gc.setAntialias(0);

		GC gc = event.gc;
		gc.setForeground(getColorBlack());
		gc.setLineWidth(0);
		gc.setLineStyle(SWT.LINE_DOT);
		gc.drawRectangle(getBounds());
	}

	public void setRect(Rectangle2D r) {
		this.r = r;
		adjustBounds();
		// Only the area of the new bounds is repainted.
		invalidateHotSpot();
	}

}
