package de.obvara.viewer.model;

import java.awt.geom.Rectangle2D;

/**
 * A view showing part of its model, scrolled to a visible rectangle (model coordinates).
 */
public interface IScrollSupport {

	/**
	 * The part of the model visible now.
	 */
	public Rectangle2D getVisibleRect();

	/**
	 * Scroll so the rectangle (model coordinates) is visible.
	 */
	public void scrollVisibleRectTo(Rectangle2D rect);

}
