package de.obvara.pdf.content.text;

import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * An occurrence of the searched text on a page: the glyphs it consists of.
 */
public class CSTextSearchHit {

	private final String text;

	private final List<CSTextElement> elements;

	public CSTextSearchHit(String text, List<CSTextElement> elements) {
		this.text = text;
		// The list is kept as given.
		this.elements = elements;
	}

	public List<CSTextElement> getElements() {
		return elements;
	}

	/**
	 * The box around the glyphs of the hit, in device space.
	 */
	public Rectangle2D getRect() {
		Rectangle2D result = null;
		for (CSTextElement element : elements) {
			if (result == null) {
				// Cloned so that adding boxes does not grow the first glyph's own rectangle.
				result = (Rectangle2D) element.getRect().clone();
			} else {
				result.add(element.getRect());
			}
		}
		// A hit without glyphs gives an empty rectangle at the origin.
		return result == null ? new Rectangle2D.Double() : result;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return text;
	}
}
