/*
 * Lets the user drag a straight line. The press starts a gesture with a zero-length line at the
 * press point, drag events move the line's end to the pointer, and a release finishes through
 * ok(). The line is drawn only in the transient paint pass and is what getShape returns.
 */
package de.obvara.swt.edget.shape;

import de.obvara.swt.control.edget.EdgetCanvas;
import de.obvara.swt.control.edget.EdgetEvent;

import java.awt.Shape;
import java.awt.geom.Line2D;

import org.eclipse.swt.SWT;

public class LineDefinitionEdget extends ShapeDefinitionEdget {

	private Line2D line;

	public LineDefinitionEdget(EdgetCanvas canvas, int style) {
		super(canvas, style);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.swt.edget.shape.ShapeEdget#getShape()
	 */
	@Override
	public Shape getShape() {
		return line;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.swt.edget.shape.ShapeDefinitionEdget#onMouseDown
	 * (de.obvara.swt.control.edget.EdgetEvent)
	 */
	@Override
	protected void onMouseDown(EdgetEvent event) {
		event.consume();
		constrainEvent(event);
		super.onMouseDown(event);
		startGesture();
		line = new Line2D.Double(event.x, event.y, event.x, event.y);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.swt.edget.shape.ShapeDefinitionEdget#onMouseMove
	 * (de.obvara.swt.control.edget.EdgetEvent)
	 */
	@Override
	protected void onMouseMove(EdgetEvent event) {
		event.consume();
		constrainEvent(event);
		super.onMouseMove(event);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.swt.edget.shape.ShapeDefinitionEdget#
	 * onMouseMoveDown (de.obvara.swt.control.edget.EdgetEvent)
	 */
	@Override
	protected void onMouseMoveDown(EdgetEvent event) {
		if (!isGestureActive()) {
			return;
		}
		// The start stays at the press point; only the end follows the pointer.
		line.setLine(downX, downY, event.x, event.y);
		// The first redraw covers the box of the line as drawn before, so its old pixels are
		// repainted, and the second covers the new line; for down (0,0), prev (20,5) and event
		// (30,10) the boxes are (0,0,20,5) and (0,0,30,10).
		redrawModel(downX, downY, prevX - downX, prevY - downY);
		redrawModel(downX, downY, event.x - downX, event.y - downY);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.swt.edget.shape.ShapeDefinitionEdget#onMouseUp
	 * (de.obvara.swt.control.edget.EdgetEvent)
	 */
	@Override
	protected void onMouseUp(EdgetEvent event) {
		event.consume();
		if (!isGestureActive()) {
			return;
		}
		super.onMouseUp(event);
		ok();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.swt.edget.shape.ShapeDefinitionEdget
	 * #onPaintTransient (de.obvara.swt.control.edget.EdgetEvent)
	 */
	@Override
	protected void onPaintTransient(EdgetEvent event) {
		if (line == null) {
			return;
		}
		event.gc.setAntialias(SWT.OFF);
		event.gc.setForeground(getLineColor());
		event.gc.setLineWidth(getLineWidth());
		drawPath(event.gc, line);
	}

	/**
	 * Replaces the line that is shown and returned by getShape; null stops the painting and makes
	 * getShape return null.
	 */
	protected void setLine(Line2D line) {
		this.line = line;
	}

	@Override
	protected void clearShape() {
		line = null;
	}

}
