package de.obvara.swt.edget.shape;

import de.obvara.swt.control.edget.EdgetCanvas;
import de.obvara.swt.control.edget.EdgetEvent;

/**
 * Places a shape at the position of the first mouse down.
 */
public class RectPositionEdget extends ShapePlacementEdget {

	/**
	 * The gesture starts at once so the first mouse down ends it.
	 */
	public RectPositionEdget(EdgetCanvas canvas, int style) {
		super(canvas, style);
		startGesture();
	}

	@Override
	protected void onMouseDown(EdgetEvent e) {
		// A single press places the shape and confirms it.
		super.onMouseDown(e);
		ok();
	}

}
