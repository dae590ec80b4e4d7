/*
 * Lets the user drag a rectangular shape from the press point to the pointer; Shift makes it
 * square and Ctrl centers it on the press point. A press starts the gesture, dragging recomputes
 * the frame and release calls ok(), while modifier keys recompute it from the last pointer
 * position. rect starts null and adjustShape calls setFrame on it, so it has to be assigned before
 * a drag.
 */
package de.obvara.swt.edget.shape;

import de.obvara.swt.control.edget.EdgetCanvas;
import de.obvara.swt.control.edget.EdgetEvent;

import java.awt.Shape;
import java.awt.geom.RectangularShape;

import org.eclipse.swt.SWT;

/**
 * Generic support for interactive rectangular shape definition with the mouse
 */
public class RectangularDefinitionEdget extends ShapeDefinitionEdget {

	protected RectangularShape rect;

	public RectangularDefinitionEdget(EdgetCanvas parent, int style) {
		super(parent, style);
	}

	/**
	 * Example with a press at (100,100) and pointer (60,130): normalizing gives (60,100,40,30),
	 * Shift makes it (60,100,40,40), and Ctrl turns that into (60,60,80,80), centered on the press
	 * point.
	 */
	protected void adjustShape(float x, float y, int stateMask) {
		if (!isGestureActive()) {
			return;
		}
		float rectX = downX;
		float rectY = downY;
		float rectWidth = x - rectX;
		float rectHeight = y - rectY;
		if (rectWidth < 0) {
			rectX = rectX + rectWidth;
			rectWidth = -rectWidth;
		}
		if (rectHeight < 0) {
			rectY = rectY + rectHeight;
			rectHeight = -rectHeight;
		}
		if ((stateMask & SWT.SHIFT) != 0) {
			float square = Math.max(Math.abs(rectWidth),
					Math.abs(rectHeight));
			if (rectX < downX) {
				rectX = downX - square;
			}
			rectWidth = square;
			if (rectY < downY) {
				rectY = downY - square;
			}
			rectHeight = square;
		}
		if ((stateMask & SWT.CTRL) != 0) {
			// Only a side that starts at the press point is moved back; a side that ends there is
			// already in place and doubling the size extends it past the press point.
			if (rectX == downX) {
				rectX = rectX - rectWidth;
			}
			rectWidth = rectWidth * 2;
			if (rectY == downY) {
				rectY = rectY - rectHeight;
			}
			rectHeight = rectHeight * 2;
		}
		rect.setFrame(rectX, rectY, rectWidth, rectHeight);
		redraw(getShape());
	}

	@Override
	protected void clearShape() {
		rect = null;
	}

	@Override
	public Shape getShape() {
		return rect;
	}

	/**
	 * In SWT a key event's stateMask does not yet include the modifier being pressed, so it is
	 * added here and removed on key up; the old area is redrawn before the shape is recomputed.
	 */
	@Override
	protected void onKeyDown(EdgetEvent e) {
		super.onKeyDown(e);
		redraw(getShape());
		int stateMask = e.stateMask;
		if (e.keyCode == SWT.CTRL || e.keyCode == SWT.SHIFT) {
			stateMask += e.keyCode;
		}
		adjustShape(prevX, prevY, stateMask);
	}

	@Override
	protected void onKeyUp(EdgetEvent e) {
		super.onKeyUp(e);
		redraw(getShape());
		int stateMask = e.stateMask;
		if (e.keyCode == SWT.CTRL || e.keyCode == SWT.SHIFT) {
			stateMask -= e.keyCode;
		}
		adjustShape(prevX, prevY, stateMask);
	}

	@Override
	protected void onMouseDown(EdgetEvent e) {
		e.consume();
		constrainEvent(e);
		super.onMouseDown(e);
		startGesture();
	}

	@Override
	protected void onMouseMove(EdgetEvent e) {
		e.consume();
		constrainEvent(e);
		redraw(getShape());
		super.onMouseMove(e);
	}

	@Override
	protected void onMouseMoveDown(EdgetEvent e) {
		adjustShape(e.x, e.y, e.stateMask);
	}

	@Override
	protected void onMouseUp(EdgetEvent e) {
		e.consume();
		super.onMouseUp(e);
		if (!isGestureActive()) {
			return;
		}
		ok();
	}

	@Override
	protected void onPaintTransient(EdgetEvent e) {
		if (rect == null) {
			return;
		}
		e.gc.setAntialias(SWT.OFF);
		e.gc.setForeground(getLineColor());
		e.gc.setLineWidth(getLineWidth());
		if (getFillColor() != null) {
			e.gc.setBackground(getFillColor());
			fillPath(e.gc, rect);
		}
		drawPath(e.gc, rect);

	}

}
