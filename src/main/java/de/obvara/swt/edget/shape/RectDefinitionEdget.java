/*
 * Lets the user drag out a rectangle: the press handling of RectangularDefinitionEdget runs first,
 * then rect is replaced by a rectangle whose frame starts with zero size at the press point.
 */
package de.obvara.swt.edget.shape;

import de.obvara.swt.control.edget.EdgetCanvas;
import de.obvara.swt.control.edget.EdgetEvent;

import java.awt.geom.Rectangle2D;

public class RectDefinitionEdget extends RectangularDefinitionEdget {

	public RectDefinitionEdget(EdgetCanvas canvas, int style) {
		super(canvas, style);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.swt.edget.shape.RectangularDefinitionEdget#onMouseDown(de
	 * .obvara.swt.control.edget.EdgetEvent)
	 */
	@Override
	protected void onMouseDown(EdgetEvent event) {
		super.onMouseDown(event);
		// Assigned after super.onMouseDown, so this rectangle is the shape left in rect.
		rect = new Rectangle2D.Float();
		rect.setFrame(event.x, event.y, 0, 0);
	}

}
