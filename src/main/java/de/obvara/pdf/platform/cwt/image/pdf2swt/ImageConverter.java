package de.obvara.pdf.platform.cwt.image.pdf2swt;

import java.awt.image.BufferedImage;
import java.io.IOException;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

import de.obvara.cwt.image.ImageException;
import de.obvara.pdf.pd.PDImage;

/**
 * Converts PDF images to SWT image data. Decoding is PDFBox's; an image it can not decode
 * raises an ImageException.
 */
public class ImageConverter {

	/**
	 * The SWT image data of a PDF image (24 bit direct color, with alpha if the image has it).
	 */
	public ImageData convertImage(PDImage image) throws ImageException {
		BufferedImage awt;
		try {
			awt = image.toBufferedImage();
		} catch (IOException e) {
			throw new ImageException("image can not be decoded", e); //$NON-NLS-1$
		}
		// A null result counts as a decoding failure instead of being passed on.
		if (awt == null) {
			throw new ImageException("image can not be decoded"); //$NON-NLS-1$
		}
		return toImageData(awt);
	}

	/**
	 * The SWT image data of an AWT image.
	 */
	public static ImageData toImageData(BufferedImage awt) {
		int width = awt.getWidth();
		int height = awt.getHeight();
		// A direct palette whose masks match the RGB bits of AWT's ARGB ints, so each getRGB value
		// goes in unchanged.
		ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0x00FF00, 0x0000FF));
		// One alpha byte per pixel, row by row: pixel (x, y) is at y * width + x.
		byte[] alpha = new byte[width * height];
		boolean hasAlpha = awt.getColorModel().hasAlpha();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// getRGB gives default sRGB ARGB, whatever the image's color model.
				int argb = awt.getRGB(x, y);
				data.setPixel(x, y, argb & 0xFFFFFF);
				// The unsigned shift yields the top byte as alpha, 0..255.
				alpha[y * width + x] = (byte) (argb >>> 24);
			}
		}
		// Alpha is attached only when the color model has it. Otherwise the gathered bytes are
		// dropped and the image is opaque.
		if (hasAlpha) {
			data.alphaData = alpha;
		}
		return data;
	}
}
