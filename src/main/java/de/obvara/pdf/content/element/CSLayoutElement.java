package de.obvara.pdf.content.element;

import java.awt.geom.Rectangle2D;

/**
 * Something a content stream places on the page, with its box in device space.
 */
public class CSLayoutElement {

	private final Rectangle2D rect;

	public CSLayoutElement(Rectangle2D rect) {
		// Null becomes an empty rectangle at the origin. A given rectangle is kept as passed, so
		// later changes to it show here.
		this.rect = rect == null ? new Rectangle2D.Double() : rect;
	}

	/**
	 * The box in device space.
	 */
	public Rectangle2D getRect() {
		return rect;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + rect;
	}
}
