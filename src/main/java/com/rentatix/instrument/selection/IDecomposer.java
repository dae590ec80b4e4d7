package com.rentatix.instrument.selection;

import java.awt.geom.Rectangle2D;

/**
 * Splits what a viewer shows into elements (the annotations of a page ...) found by position.
 */
public interface IDecomposer {

	/**
	 * The bounds (model coordinates) of the element; empty when it is not part of the view.
	 */
	public Rectangle2D getBounds(Object element);

	/**
	 * The top element at the position (model coordinates), or null.
	 */
	public Object getElementAt(double x, double y);

}
