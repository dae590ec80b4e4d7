package de.obvara.swt.edget.shape;

import java.awt.Shape;

import org.eclipse.swt.SWT;

import de.obvara.swt.control.edget.CommonEdget;
import de.obvara.swt.control.edget.EdgetCanvas;
import de.obvara.swt.control.edget.EdgetEvent;
import de.obvara.tools.swt.ShapeStyle;

/**
 * An edget by which the user defines, edits or places a shape in a gesture: the gesture starts
 * ({@link #startGesture()}), and ends with {@link #ok()} (the listener gets the shape) or
 * {@link #cancel()} (also by the Escape key).
 */
public abstract class ShapeEdget extends CommonEdget {

	/**
	 * True from startGesture until ok or cancel; subclasses draw the gesture outline only while it
	 * is set.
	 */
	private boolean gestureActive;

	private IShapeControlListener shapeControlListener;

	private final ShapeStyle shapeStyle = new ShapeStyle();

	protected ShapeEdget(EdgetCanvas canvas, int style) {
		super(canvas, style);
	}

	/**
	 * End the gesture without a shape.
	 */
	public void cancel() {
		// The flag is cleared before the redraw, so the repaint no longer draws the gesture
		// outline and erases it.
		gestureActive = false;
		invalidateHotSpot();
		if (shapeControlListener != null) {
			shapeControlListener.canceled(this);
		}
	}

	/**
	 * The shape defined (model coordinates), or null.
	 */
	public abstract Shape getShape();

	public IShapeControlListener getShapeControlListener() {
		return shapeControlListener;
	}

	/**
	 * The style the shape is drawn with.
	 */
	public ShapeStyle getShapeStyle() {
		return shapeStyle;
	}

	@Override
	public void invalidateHotSpot() {
		// With a shape, only the shape's area is redrawn; without one, the superclass decides what
		// to redraw.
		Shape shape = getShape();
		if (shape == null) {
			super.invalidateHotSpot();
		} else {
			redraw(shape);
		}
	}

	public boolean isGestureActive() {
		return gestureActive;
	}

	/**
	 * End the gesture: the listener gets the shape.
	 */
	public void ok() {
		gestureActive = false;
		if (shapeControlListener != null) {
			shapeControlListener.shapeChanged(this, getShape());
		}
	}

	@Override
	protected void onKeyDown(EdgetEvent event) {
		super.onKeyDown(event);
		// Escape is consumed, so it goes no further, and it ends the gesture with no shape.
		if (event.keyCode == SWT.ESC) {
			event.consume();
			cancel();
		}
	}

	public void setShapeControlListener(IShapeControlListener shapeControlListener) {
		this.shapeControlListener = shapeControlListener;
	}

	/**
	 * Start the gesture.
	 */
	public void startGesture() {
		gestureActive = true;
		if (shapeControlListener != null) {
			shapeControlListener.startGesture(this);
		}
	}
}
