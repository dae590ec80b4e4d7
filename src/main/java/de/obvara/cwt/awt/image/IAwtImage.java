package de.obvara.cwt.awt.image;

import java.awt.image.BufferedImage;

import de.obvara.cwt.image.IImage;

/**
 * An image backed by an AWT image.
 */
public interface IAwtImage extends IImage {

	/**
	 * CwtAwtImage returns its own buffered image, not a copy.
	 */
	public BufferedImage getBufferedImage();

}
