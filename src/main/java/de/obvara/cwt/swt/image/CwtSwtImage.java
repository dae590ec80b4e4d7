/*
 * Converts pixels between SWT ImageData and an AWT ARGB BufferedImage, and wraps an ImageData as
 * an IImage. asImage returns the wrapper itself for matching type hints; otherwise it builds one
 * CwtAwtImage from toBufferedImage and caches it.
 */
package de.obvara.cwt.swt.image;

import java.awt.image.BufferedImage;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

import de.obvara.cwt.awt.image.CwtAwtImage;
import de.obvara.cwt.awt.image.IAwtImage;
import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.cwt.image.IImage;

/**
 * An image backed by SWT {@link ImageData}; as an {@link IAwtImage} it is converted to an ARGB
 * buffered image.
 */
public class CwtSwtImage implements IImage {

	/**
	 * The image data as an ARGB buffered image.
	 */
	public static BufferedImage toBufferedImage(ImageData data) {
		BufferedImage result = new BufferedImage(data.width, data.height, BufferedImage.TYPE_INT_ARGB);
		PaletteData palette = data.palette;
		for (int y = 0; y < data.height; y++) {
			for (int x = 0; x < data.width; x++) {
				RGB rgb = palette.getRGB(data.getPixel(x, y));
				int alpha = data.getAlpha(x, y);
				// A non-negative transparentPixel makes every pixel with that value fully
				// transparent, overriding the alpha that getAlpha reported.
				if (data.transparentPixel >= 0 && data.getPixel(x, y) == data.transparentPixel) {
					alpha = 0;
				}
				// Packs as 0xAARRGGBB, e.g. alpha 255 and RGB (16, 32, 48) gives 0xFF102030.
				result.setRGB(x, y, (alpha << 24) | (rgb.red << 16) | (rgb.green << 8) | rgb.blue);
			}
		}
		return result;
	}

	/**
	 * The buffered image as direct-palette image data with alpha.
	 */
	public static ImageData toImageData(BufferedImage image) {
		// The masks match the RGB bits of an ARGB int, so its low 24 bits can be stored unchanged
		// as the pixel.
		PaletteData palette = new PaletteData(0xFF0000, 0x00FF00, 0x0000FF);
		ImageData data = new ImageData(image.getWidth(), image.getHeight(), 24, palette);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int argb = image.getRGB(x, y);
				data.setPixel(x, y, argb & 0xFFFFFF);
				// E.g. 0x80FF0000 stores pixel 0xFF0000 and alpha 128 in the separate alpha
				// channel.
				data.setAlpha(x, y, (argb >>> 24) & 0xFF);
			}
		}
		return data;
	}

	private CwtAwtImage awtImage;

	private final ImageData data;

	public CwtSwtImage(ImageData data) {
		this.data = data;
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized <T extends IImage> T asImage(Class<T> typeHint) {
		if (typeHint == null || typeHint.isInstance(this)) {
			return (T) this;
		}
		// Accepts CwtAwtImage or any supertype of it. The conversion runs on the first such call
		// and is reused afterwards; the method is synchronized, so concurrent callers share one
		// copy.
		if (typeHint.isAssignableFrom(CwtAwtImage.class)) {
			if (awtImage == null) {
				awtImage = new CwtAwtImage(toBufferedImage(data));
			}
			return (T) awtImage;
		}
		throw new IllegalArgumentException("can't convert to " + typeHint.getName()); //$NON-NLS-1$
	}

	@Override
	@Deprecated
	public void drawFromGraphicsContext(IGraphicsContext gc, float x, float y) {
		drawGraphics(gc, x, y);
	}

	@Override
	public void drawGraphics(IGraphicsContext gc, float x, float y) {
		gc.drawImage(this, x, y);
	}

	@Override
	public int getHeight() {
		return data.height;
	}

	public ImageData getImageData() {
		return data;
	}

	@Override
	public int getWidth() {
		return data.width;
	}
}
