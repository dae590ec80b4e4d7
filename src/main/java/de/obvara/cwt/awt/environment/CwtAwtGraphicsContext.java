/*
 * Adapts an AWT Graphics2D to the toolkit-independent drawing interface. It keeps its own
 * foreground and background colors and forwards clip, transform, stroke and hints to the wrapped
 * graphics. Graphics2D has one current color for both outlines and fills. So draw and fill each
 * set that color first, and fill switches back to the foreground afterwards so later direct use of
 * the graphics sees the foreground.
 */
package de.obvara.cwt.awt.environment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.util.Map;

import de.obvara.cwt.awt.image.IAwtImage;
import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.cwt.image.IImage;

/**
 * A graphics context drawing onto an AWT {@link Graphics2D} (e.g. for printing).
 */
public class CwtAwtGraphicsContext implements IGraphicsContext {

	private Color background = Color.WHITE;

	private Color foreground = Color.BLACK;

	private final Graphics2D graphics;

	/**
	 * The colors start as black on white and take the graphics' own color and background where
	 * these are non-null.
	 */
	public CwtAwtGraphicsContext(Graphics2D graphics) {
		this.graphics = graphics;
		if (graphics.getColor() != null) {
			foreground = graphics.getColor();
		}
		if (graphics.getBackground() != null) {
			background = graphics.getBackground();
		}
	}

	@Override
	public void dispose() {
		// Disposes the wrapped graphics, so this context owns it and neither may be used
		// afterwards.
		graphics.dispose();
	}

	@Override
	public void draw(Shape shape) {
		graphics.setColor(foreground);
		graphics.draw(shape);
	}

	@Override
	public void drawImage(IImage image, float x, float y) {
		IAwtImage awt = image.asImage(IAwtImage.class);
		// The translation to x, y is applied before the graphics transform, so x and y are in user
		// space. The image must convert to IAwtImage; CwtAwtImage returns itself.
		graphics.drawImage(awt.getBufferedImage(), AffineTransform.getTranslateInstance(x, y), null);
	}

	@Override
	public void fill(Shape shape) {
		graphics.setColor(background);
		graphics.fill(shape);
		graphics.setColor(foreground);
	}

	@Override
	public Color getBackgroundColor() {
		return background;
	}

	@Override
	public Shape getClip() {
		return graphics.getClip();
	}

	@Override
	public Color getForegroundColor() {
		return foreground;
	}

	public Graphics2D getGraphics() {
		return graphics;
	}

	@Override
	public Map<?, ?> getRenderingHints() {
		return graphics.getRenderingHints();
	}

	@Override
	public AffineTransform getTransform() {
		return graphics.getTransform();
	}

	@Override
	public void setBackgroundColor(Color color) {
		background = color;
		// Besides being kept for fill, the color becomes the graphics background that clearRect
		// uses.
		graphics.setBackground(color);
	}

	@Override
	public void setClip(Shape shape) {
		graphics.setClip(shape);
	}

	@Override
	public void setForegroundColor(Color color) {
		foreground = color;
		graphics.setColor(color);
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setRenderingHints(Map hints) {
		graphics.setRenderingHints(hints);
	}

	@Override
	public void setStroke(Stroke stroke) {
		graphics.setStroke(stroke);
	}

	@Override
	public void setTransform(AffineTransform transform) {
		graphics.setTransform(transform);
	}

	@Override
	public void transform(AffineTransform transform) {
		graphics.transform(transform);
	}
}
