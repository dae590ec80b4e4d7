package de.obvara.pdf.content.text;

import de.obvara.pdf.content.element.CSLayoutElement;

import java.awt.geom.Rectangle2D;

/**
 * A glyph shown by a content stream: its text and its box in device space.
 */
public class CSTextElement extends CSLayoutElement {

	private final String text;

	public CSTextElement(String text, Rectangle2D rect) {
		super(rect);
		this.text = text;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		// Only the text, unlike the class name and box of CSLayoutElement.
		return text;
	}
}
