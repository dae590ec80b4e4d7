package de.obvara.cwt.image;

import de.obvara.cwt.environment.IGraphicsContext;

/**
 * An image independent of the toolkit: its size and its drawing onto an
 * {@link IGraphicsContext}; {@link #asImage(Class)} gives it in another representation (e.g. an
 * AWT image).
 */
public interface IImage {

	/**
	 * This image as the type given, converted if needed.
	 */
	public <T extends IImage> T asImage(Class<T> typeHint);

	/**
	 * @deprecated use {@link #drawGraphics(IGraphicsContext, float, float)}
	 */
	@Deprecated
	public void drawFromGraphicsContext(IGraphicsContext gc, float x, float y);

	/**
	 * Draw the image with its top left corner at x, y (user space of the context).
	 */
	public void drawGraphics(IGraphicsContext gc, float x, float y);

	/**
	 * Height in pixels: CwtSwtImage reports its ImageData height, and CwtAwtImage that of its
	 * buffered image.
	 */
	public int getHeight();

	public int getWidth();

}
