/*
 * Builds a polygon from clicks. The first press starts a gesture and a GeneralPath, each later
 * single click adds a vertex, and a click count above one ends the definition through ok().
 * Between clicks a rubber-band line from downX and downY follows the pointer. The committed path
 * is drawn on every paint pass and the rubber line only in the transient pass. Release does
 * nothing, so one gesture spans many press and release pairs.
 */
package de.obvara.swt.edget.shape;

import de.obvara.swt.control.edget.EdgetCanvas;
import de.obvara.swt.control.edget.EdgetEvent;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

import org.eclipse.swt.SWT;

public class PolygonDefinitionEdget extends ShapeDefinitionEdget {

	private Line2D line;

	private GeneralPath path;

	public PolygonDefinitionEdget(EdgetCanvas canvas, int style) {
		super(canvas, style);
	}

	@Override
	public Shape getShape() {
		return path;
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
		if (isGestureActive()) {
			if (getClickCount() > 1) {
				// mouse double click to end poly definition
				ok();
			} else {
				// A single click while active appends a vertex and restarts the rubber line.
				path.lineTo(event.x, event.y);
				line.setLine(downX, downY, event.x, event.y);
			}
		} else {
			startGesture();
			path = new GeneralPath();
			path.moveTo(event.x, event.y);
			line = new Line2D.Float(downX, downY, event.x, event.y);
		}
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
		// Without an active gesture a move only consumes the event, since line is still null then.
		if (!isGestureActive()) {
			return;
		}
		// The old rubber line's box is repainted with prevX and prevY read before
		// super.onMouseMove runs, then the box of the moved line.
		redrawModel(downX, downY, prevX - downX, prevY - downY);
		super.onMouseMove(event);
		line.setLine(downX, downY, event.x, event.y);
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
		// Ignoring release keeps the gesture open between clicks; only the multi-click branch in
		// onMouseDown finishes it.
		event.consume();
		// do nothing at end of gesture
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.swt.edget.shape.ShapeDefinitionEdget
	 * #onPaintAlways (de.obvara.swt.control.edget.EdgetEvent)
	 */
	@Override
	protected void onPaintAlways(EdgetEvent event) {
		if (path == null) {
			return;
		}
		event.gc.setAntialias(SWT.OFF);
		event.gc.setForeground(getLineColor());
		event.gc.setLineWidth(getLineWidth());
		drawPath(event.gc, path);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.swt.edget.shape.ShapeDefinitionEdget#onPaintTransient
	 * (de.obvara.swt.control.edget.EdgetEvent)
	 */
	@Override
	protected void onPaintTransient(EdgetEvent event) {
		if (line == null) {
			return;
		}
		event.gc.setAntialias(SWT.OFF);
		event.gc.setForeground(getLineColor());
		event.gc.setLineWidth(getLineWidth());
		drawPath(event.gc, line, null);
	}

	@Override
	protected void clearShape() {
		path = null;
	}

}
