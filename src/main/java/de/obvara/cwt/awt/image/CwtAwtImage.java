/*
 * Wraps an AWT BufferedImage as a toolkit-independent image, converting any other RenderedImage
 * into one on construction. Drawing through an IGraphicsContext hands the image back to that
 * context's drawImage, while paint draws it straight onto a Graphics2D.
 */
package de.obvara.cwt.awt.image;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Hashtable;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.cwt.image.IImage;

/**
 * An image backed by an AWT {@link BufferedImage} (a rendered image is copied into one).
 */
public class CwtAwtImage implements IAwtImage {

	/**
	 * The image as a buffered image (itself if it is one).
	 */
	public static BufferedImage toBufferedImage(RenderedImage image) {
		// A BufferedImage is returned as is, not copied, so the wrapper shares its pixels with the
		// caller.
		if (image instanceof BufferedImage) {
			return (BufferedImage) image;
		}
		// Otherwise a raster of the same size and color model is made and the properties are
		// copied, none if getPropertyNames returns null. copyData fills the raster after the image
		// is built around it.
		WritableRaster raster = image.getColorModel().createCompatibleWritableRaster(image.getWidth(),
				image.getHeight());
		Hashtable<String, Object> properties = new Hashtable<>();
		String[] names = image.getPropertyNames();
		if (names != null) {
			for (String name : names) {
				properties.put(name, image.getProperty(name));
			}
		}
		BufferedImage result = new BufferedImage(image.getColorModel(), raster,
				image.getColorModel().isAlphaPremultiplied(), properties);
		image.copyData(raster);
		return result;
	}

	private final BufferedImage image;

	public CwtAwtImage(RenderedImage image) {
		this.image = toBufferedImage(image);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends IImage> T asImage(Class<T> typeHint) {
		// A null hint, or any type this object already is (IImage, IAwtImage, CwtAwtImage),
		// returns this; any other type throws.
		if (typeHint == null || typeHint.isInstance(this)) {
			return (T) this;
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
	public BufferedImage getBufferedImage() {
		return image;
	}

	@Override
	public int getHeight() {
		return image.getHeight();
	}

	@Override
	public int getWidth() {
		return image.getWidth();
	}

	/**
	 * Draw onto an AWT graphics.
	 */
	public void paint(Graphics2D graphics, float x, float y) {
		// Coordinates are rounded to whole pixels: 10.5 becomes 11 and -0.5 becomes 0.
		graphics.drawImage(image, Math.round(x), Math.round(y), null);
	}
}
