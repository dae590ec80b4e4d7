/*
 * Lets the user drag out an ellipse: the press handling of RectangularDefinitionEdget runs first,
 * then rect is replaced by an ellipse whose frame starts with zero size at the press point.
 */
package de.obvara.swt.edget.shape;

import de.obvara.swt.control.edget.EdgetCanvas;
import de.obvara.swt.control.edget.EdgetEvent;

import java.awt.geom.Ellipse2D;

public class CircleDefinitionEdget extends RectangularDefinitionEdget {

	public CircleDefinitionEdget(EdgetCanvas canvas, int style) {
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
		// Assigned after super.onMouseDown, so this ellipse is the shape left in rect.
		rect = new Ellipse2D.Float();
		rect.setFrame(event.x, event.y, 0, 0);
	}
}
