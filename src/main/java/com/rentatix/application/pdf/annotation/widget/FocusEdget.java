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
			// The field's rectangle (page coordinates) is mapped onto the canvas by the viewer's
			// transform, as the field itself is drawn. The dotted border lies 2 pixels outside
			// it on every side: a device rect 100x20 at (10.7, 10) gives bounds (8, 8, 104, 24).
			Rectangle2D device = getTransform().createTransformedShape(getRect()).getBounds2D();
			bounds = new Rectangle((int) device.getX() - 2,
					(int) device.getY() - 2,
					(int) device.getWidth() + 4,
					(int) device.getHeight() + 4);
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
			getEdgetCanvas().redraw(bounds.x, bounds.y, bounds.width + 1, bounds.height + 1, true);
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
