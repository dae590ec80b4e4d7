package de.obvara.swt.edget.shape;

import de.obvara.swt.control.edget.EdgetCanvas;
import de.obvara.swt.control.edget.EdgetEvent;

/**
 * The base of the edgets editing an existing shape (moving, resizing); a double click selects it
 * as it is.
 */
public abstract class ShapeEditEdget extends ShapeEdget {

	protected ShapeEditEdget(EdgetCanvas canvas, int style) {
		super(canvas, style);
	}

	@Override
	protected void onMouseDoubleClick(EdgetEvent event) {
		super.onMouseDoubleClick(event);
		// Only a double click inside the shape counts. It is consumed even when no listener is
		// set.
		if (getShape() != null && getShape().contains(event.x, event.y)) {
			event.consume();
			if (getShapeControlListener() != null) {
				getShapeControlListener().defaultSelected(this);
			}
		}
	}
}
