package de.obvara.pdf.platform.cwt.image;

import java.awt.image.BufferedImage;
import java.io.IOException;

import de.obvara.cwt.image.IImageContainer;
import de.obvara.pdf.pd.PDImage;

/**
 * Holds a PDF image for display as an image document: one image, decoded by PDFBox on demand.
 */
public class PDImageContainer implements IImageContainer {

	private final PDImage image;

	private BufferedImage decoded;

	public PDImageContainer(PDImage image) {
		this.image = image;
	}

	/**
	 * The decoded image.
	 */
	public synchronized BufferedImage getBufferedImage() throws IOException {
		if (decoded == null) {
			decoded = image.toBufferedImage();
		}
		return decoded;
	}

	/**
	 * The number of images held (always 1).
	 */
	public int getImageCount() {
		return 1;
	}

	/**
	 * The PDF image.
	 */
	public PDImage getPDImage() {
		return image;
	}
}
