package de.obvara.swt.edget.shape;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import org.eclipse.swt.SWT;

import de.obvara.swt.control.edget.EdgetCanvas;
import de.obvara.swt.control.edget.EdgetEvent;

/**
 * Places a given shape with the mouse: the shape follows the mouse (its top left corner at the
 * mouse position, kept inside the model area) until the placement ends.
 */
public abstract class ShapePlacementEdget extends ShapeEdget {

	private float positionX;

	private float positionY;

	private Shape shape;

	protected ShapePlacementEdget(EdgetCanvas canvas, int style) {
		super(canvas, style);
	}

	/**
	 * The shape at the current position.
	 */
	@Override
	public Shape getShape() {
		if (shape == null) {
			return null;
		}
		// Moves the shape so its bounds' top left lies at the position. For example, min x 10 and
		// position x 50 shift it by 40.
		Rectangle2D bounds = shape.getBounds2D();
		AffineTransform at = AffineTransform.getTranslateInstance(positionX - bounds.getMinX(),
				positionY - bounds.getMinY());
		return at.createTransformedShape(shape);
	}

	@Override
	protected void onMouseDown(EdgetEvent event) {
		event.consume();
		moveTo(event);
		super.onMouseDown(event);
	}

	@Override
	protected void onMouseMove(EdgetEvent event) {
		event.consume();
		// The old shape is taken before the move, so both the old and the new area are redrawn and
		// the old outline is erased.
		Shape old = getShape();
		moveTo(event);
		if (old != null) {
			redraw(old);
		}
		redraw(getShape());
		super.onMouseMove(event);
	}

	protected void moveTo(EdgetEvent event) {
		// The event is constrained first, so the position never leaves the model area.
		constrainEvent(event);
		positionX = event.x;
		positionY = event.y;
	}

	@Override
	protected void onPaintTransient(EdgetEvent event) {
		Shape current = getShape();
		// The outline is drawn only while the gesture is active.
		if (current == null || !isGestureActive()) {
			return;
		}
		event.gc.setAntialias(SWT.OFF);
		event.gc.setForeground(getColorBlack());
		event.gc.setLineWidth(1);
		event.gc.setLineStyle(SWT.LINE_DASH);
		drawPath(event.gc, current);
		event.gc.setLineStyle(SWT.LINE_SOLID);
	}

	/**
	 * Set the shape to place (its size and form; the position follows the mouse).
	 */
	public void setShape(Shape shape) {
		// The position starts at the shape's own corner, so getShape returns it unmoved until the
		// mouse moves.
		this.shape = shape;
		if (shape != null) {
			Rectangle2D bounds = shape.getBounds2D();
			positionX = (float) bounds.getMinX();
			positionY = (float) bounds.getMinY();
		}
		invalidateHotSpot();
	}
}
