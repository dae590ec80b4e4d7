package de.obvara.cwt.environment;

import java.awt.Color;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.util.Map;

import de.obvara.cwt.image.IImage;

/**
 * A drawing surface independent of the toolkit (AWT Graphics2D or SWT GC), with the Java 2D
 * model: shapes in user space, mapped by the transformation to device space, clipped, drawn with
 * the foreground color and stroke, filled with the background color.
 */
public interface IGraphicsContext {

	/**
	 * The AWT context disposes its Graphics2D here, while the SWT one leaves its GC to the caller.
	 */
	public void dispose();

	/**
	 * Draw the outline of the shape.
	 */
	public void draw(Shape shape);

	/**
	 * Draw the image with its top left corner at x, y.
	 */
	public void drawImage(IImage image, float x, float y);

	/**
	 * Fill the shape with the background color.
	 */
	public void fill(Shape shape);

	public Color getBackgroundColor();

	/**
	 * The clip in user space, or null if there is none.
	 */
	public Shape getClip();

	public Color getForegroundColor();

	public Map<?, ?> getRenderingHints();

	/**
	 * The transformation from user to device space (a copy).
	 */
	public AffineTransform getTransform();

	public void setBackgroundColor(Color color);

	/**
	 * Set the clip (user space); null removes it.
	 */
	public void setClip(Shape shape);

	public void setForegroundColor(Color color);

	/**
	 * Keys and values are usually RenderingHints constants; the SWT context acts only on
	 * antialiasing.
	 */
	@SuppressWarnings("rawtypes")
	public void setRenderingHints(Map hints);

	public void setStroke(Stroke stroke);

	/**
	 * The SWT context copies the argument and treats null as the identity.
	 */
	public void setTransform(AffineTransform transform);

	/**
	 * Concatenate the transformation to the current one.
	 */
	public void transform(AffineTransform transform);

}
