/*
 * Draws on an SWT GC while keeping the Java 2D state (colors, stroke, transform, clip, hints) in
 * its own fields. draw, fill and setClip run their shape through the current transform in
 * createPath and give the GC an SWT Path in device coordinates. So the GC's own transform stays
 * unset except briefly inside drawImage. Colors, line width and antialiasing reach the GC only
 * when a draw, fill or hints call is made. Paths, images and transforms created per call are
 * disposed in finally blocks.
 */
package de.obvara.cwt.swt.environment;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.printing.Printer;

import de.obvara.cwt.awt.image.IAwtImage;
import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.cwt.image.IImage;
import de.obvara.cwt.swt.image.CwtSwtImage;

/**
 * A graphics context drawing onto an SWT {@link GC} (screen or printer): shapes are mapped by the
 * Java 2D transformation of this context into device space and drawn as SWT paths.
 */
public class CwtSwtGraphicsContext implements IGraphicsContext {

	private Color background = Color.WHITE;

	/**
	 * Kept only to answer getClip in user space; the GC holds the transformed copy.
	 */
	private Shape clip;

	private final Device device;

	private Color foreground = Color.BLACK;

	private final GC gc;

	private final Map<Object, Object> hints = new HashMap<>();

	private Stroke stroke = new BasicStroke(1f);

	private AffineTransform transform = new AffineTransform();

	public CwtSwtGraphicsContext(GC gc, Device device) {
		this.gc = gc;
		this.device = device;
	}

	/**
	 * The six floats hold up to three points, as a cubic segment needs, and the default branch
	 * covers SEG_CLOSE. The caller owns the returned path and must dispose it.
	 */
	protected Path createPath(Shape shape) {
		Path path = new Path(device);
		float[] coords = new float[6];
		PathIterator iterator = shape.getPathIterator(transform);
		while (!iterator.isDone()) {
			switch (iterator.currentSegment(coords)) {
			case PathIterator.SEG_MOVETO:
				path.moveTo(coords[0], coords[1]);
				break;
			case PathIterator.SEG_LINETO:
				path.lineTo(coords[0], coords[1]);
				break;
			case PathIterator.SEG_QUADTO:
				path.quadTo(coords[0], coords[1], coords[2], coords[3]);
				break;
			case PathIterator.SEG_CUBICTO:
				path.cubicTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
				break;
			default:
				path.close();
				break;
			}
			iterator.next();
		}
		return path;
	}

	@Override
	public void dispose() {
		// the GC belongs to the caller
	}

	@Override
	public void draw(Shape shape) {
		Path path = createPath(shape);
		try {
			gc.setForeground(toSwt(foreground));
			// The device width is rounded and floored at 0. A 1.5 stroke under a scale of 2 gives
			// 1.5 × 2 = 3.
			gc.setLineWidth(Math.max(0, (int) Math.round(getLineWidth())));
			gc.drawPath(path);
		} finally {
			path.dispose();
		}
	}

	@Override
	public void drawImage(IImage image, float x, float y) {
		ImageData data;
		// An SWT image gives its data directly; any other image goes through its AWT form.
		if (image instanceof CwtSwtImage) {
			data = ((CwtSwtImage) image).getImageData();
		} else {
			data = CwtSwtImage.toImageData(image.asImage(IAwtImage.class).getBufferedImage());
		}
		Image swtImage = new Image(device, data);
		// An axis-aligned transform with positive scales maps the image to a rectangle. For x 10,
		// y 20, a 100 by 50 image and scale 2 with translation 5, the target is 25, 45, 200 by
		// 100.
		if (transform.getShearX() == 0 && transform.getShearY() == 0 && transform.getScaleX() > 0
				&& transform.getScaleY() > 0) {
			// drawn into its device rectangle: SWT's GTK printer GC applies its own scale twice
			// under a GC transform
			Rectangle2D dest = transform.createTransformedShape(new Rectangle2D.Float(x, y, data.width, data.height))
					.getBounds2D();
			try {
				gc.drawImage(swtImage, 0, 0, data.width, data.height, (int) Math.round(dest.getX()),
						(int) Math.round(dest.getY()), (int) Math.round(dest.getWidth()), (int) Math.round(dest.getHeight()));
			} finally {
				swtImage.dispose();
			}
			return;
		}
		// Rotated, sheared or flipped transforms are set on the GC instead, on a copy so the
		// context's own transform is unchanged.
		AffineTransform imageTransform = new AffineTransform(transform);
		if (device instanceof Printer) {
			// a turned image: the GC transform is set on top of the printer GC's margin offset and
			// scale 72/dpi, which SWT's GTK GC then applies once more; that second time is undone here
			org.eclipse.swt.graphics.Rectangle trim = ((Printer) device).computeTrim(0, 0, 0, 0);
			// At 600 dpi the factor is 600 / 72, about 8.33, with the trim x and y as the
			// translation.
			imageTransform.preConcatenate(new AffineTransform(device.getDPI().x / 72.0, 0, 0, device.getDPI().y / 72.0,
					trim.x, trim.y));
		}
		Transform swtTransform = toSwt(imageTransform);
		try {
			gc.setTransform(swtTransform);
			gc.drawImage(swtImage, Math.round(x), Math.round(y));
		} finally {
			// Resetting to null restores the identity that draw, fill and setClip assume, since
			// their paths already carry the transform.
			gc.setTransform(null);
			swtTransform.dispose();
			swtImage.dispose();
		}
	}

	@Override
	public void fill(Shape shape) {
		Path path = createPath(shape);
		try {
			// Fills use the background color, following the Java 2D model of the interface.
			gc.setBackground(toSwt(background));
			gc.fillPath(path);
		} finally {
			path.dispose();
		}
	}

	@Override
	public Color getBackgroundColor() {
		return background;
	}

	@Override
	public Shape getClip() {
		return clip;
	}

	@Override
	public Color getForegroundColor() {
		return foreground;
	}

	public GC getGC() {
		return gc;
	}

	/**
	 * The line width of the stroke in device space.
	 */
	protected double getLineWidth() {
		float width = stroke instanceof BasicStroke ? ((BasicStroke) stroke).getLineWidth() : 1f;
		// The square root of the absolute determinant is the mean scale of the transform: scale 3
		// by 1 gives √3 ≈ 1.73. Strokes other than BasicStroke count as width 1.
		return width * Math.sqrt(Math.abs(transform.getDeterminant()));
	}

	@Override
	public Map<?, ?> getRenderingHints() {
		// A copy, so callers cannot change the stored hints.
		return new HashMap<>(hints);
	}

	@Override
	public AffineTransform getTransform() {
		return new AffineTransform(transform);
	}

	@Override
	public void setBackgroundColor(Color color) {
		// null falls back to white. The GC gets the color only at the next fill.
		background = color == null ? Color.WHITE : color;
	}

	@Override
	public void setClip(Shape shape) {
		// The clip is transformed with the transform in force now, so later transform changes do
		// not move it.
		clip = shape;
		if (shape == null) {
			gc.setClipping((Path) null);
			return;
		}
		Path path = createPath(shape);
		try {
			gc.setClipping(path);
		} finally {
			path.dispose();
		}
	}

	@Override
	public void setForegroundColor(Color color) {
		// null falls back to black. The GC gets the color only at the next draw.
		foreground = color == null ? Color.BLACK : color;
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setRenderingHints(Map newHints) {
		// The hints are replaced, not merged. Only antialiasing reaches the GC, and a missing or
		// default value leaves the GC's setting as it was.
		hints.clear();
		if (newHints != null) {
			hints.putAll(newHints);
		}
		Object antialias = hints.get(RenderingHints.KEY_ANTIALIASING);
		if (RenderingHints.VALUE_ANTIALIAS_ON.equals(antialias)) {
			gc.setAntialias(SWT.ON);
		} else if (RenderingHints.VALUE_ANTIALIAS_OFF.equals(antialias)) {
			gc.setAntialias(SWT.OFF);
		}
	}

	@Override
	public void setStroke(Stroke stroke) {
		this.stroke = stroke;
	}

	@Override
	public void setTransform(AffineTransform transform) {
		// Copied so that later changes to the caller's object have no effect here; null means
		// identity.
		this.transform = transform == null ? new AffineTransform() : new AffineTransform(transform);
	}

	protected org.eclipse.swt.graphics.Color toSwt(Color color) {
		return new org.eclipse.swt.graphics.Color(device, color.getRed(), color.getGreen(), color.getBlue(),
				color.getAlpha());
	}

	protected Transform toSwt(AffineTransform at) {
		// The arguments follow the m00, m10, m01, m11, m02, m12 order that SWT's Transform
		// constructor takes.
		return new Transform(device, (float) at.getScaleX(), (float) at.getShearY(), (float) at.getShearX(),
				(float) at.getScaleY(), (float) at.getTranslateX(), (float) at.getTranslateY());
	}

	@Override
	public void transform(AffineTransform at) {
		// concatenate applies the new transform to user coordinates before the current one, as
		// Graphics2D.transform does.
		transform.concatenate(at);
	}
}
