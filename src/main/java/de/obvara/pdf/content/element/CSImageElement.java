/*
 * Pairs an image with its device-space box; without a box the base class substitutes an empty
 * rectangle, so getRect never gives null.
 */
package de.obvara.pdf.content.element;

import de.obvara.pdf.pd.PDImage;

import java.awt.geom.Rectangle2D;

/**
 * An image painted by a content stream.
 */
public class CSImageElement extends CSLayoutElement {

	private final PDImage image;

	public CSImageElement(PDImage image) {
		this(image, null);
	}

	public CSImageElement(PDImage image, Rectangle2D rect) {
		super(rect);
		this.image = image;
	}

	public PDImage getImage() {
		return image;
	}
}
