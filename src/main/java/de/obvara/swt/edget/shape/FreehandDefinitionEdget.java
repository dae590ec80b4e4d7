/*
 * Records a freehand stroke as a GeneralPath. A press starts a gesture and a new path at the press
 * point, each drag event appends a straight segment to the current position, and a release ends
 * the gesture through ok(). The path is drawn on every paint pass and is also what getShape
 * returns; clearShape drops it.
 */
package de.obvara.swt.edget.shape;

import de.obvara.swt.control.edget.EdgetCanvas;
import de.obvara.swt.control.edget.EdgetEvent;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

import org.eclipse.swt.SWT;

public class FreehandDefinitionEdget extends ShapeDefinitionEdget {

	private GeneralPath path;

	public FreehandDefinitionEdget(EdgetCanvas canvas, int style) {
		super(canvas, style);
	}

	@Override
	public Shape getShape() {
		return path;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.swt.edget.shape.ShapeDefinitionEdget
	 * #onMouseDown (de.obvara.swt.control.edget.EdgetEvent)
	 */
	@Override
	protected void onMouseDown(EdgetEvent event) {
		event.consume();
		constrainEvent(event);
		super.onMouseDown(event);
		startGesture();
		path = new GeneralPath();
		path.moveTo(event.x, event.y);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.swt.edget.shape.ShapeDefinitionEdget
	 * #onMouseMove (de .obvara.swt.control.edget.EdgetEvent)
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
	 * @see de.obvara.swt.edget.shape.ShapeDefinitionEdget
	 * #onMouseMoveDown (de .obvara.swt.control.edget.EdgetEvent)
	 */
	@Override
	protected void onMouseMoveDown(EdgetEvent event) {
		if (!isGestureActive()) {
			return;
		}
		// Drag events without an active gesture return above, so path is set here. The repainted
		// box runs from the previous to the current point and may have negative size: prev (10,10)
		// and event (4,15) give x 10, y 10, width -6, height 5.
		path.lineTo(event.x, event.y);
		// only the area between the previous and the current point is
		// repainted
		redrawModel(prevX, prevY, event.x - prevX, event.y - prevY);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.swt.edget.shape.ShapeDefinitionEdget
	 * #onMouseUp (de .obvara.swt.control.edget.EdgetEvent)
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
	 * #onPaintAlways (de .obvara.swt.control.edget.EdgetEvent)
	 */
	@Override
	protected void onPaintAlways(EdgetEvent event) {
		if (path == null) {
			return;
		}
		event.gc.setAntialias(SWT.OFF);
		event.gc.setForeground(getLineColor());
		event.gc.setLineWidth(getLineWidth());
		// drawPath gets a clone rather than the path that later drag events keep extending.
		Shape copy = (Shape) path.clone();
		drawPath(event.gc, copy);
	}

	@Override
	protected void clearShape() {
		path = null;
	}

}
