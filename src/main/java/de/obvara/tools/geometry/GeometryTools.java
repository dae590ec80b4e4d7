package de.obvara.tools.geometry;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;

/**
 * Static helpers for rectangles under affine transforms.
 */
public class GeometryTools {

	private GeometryTools() {
	}

	/** Replaces <code>rect</code> by the bounds of its image under the inverse of <code>transform</code>. */
	public static void inverseTransformRect(AffineTransform transform, Rectangle2D rect) {
		try {
			// A transform with a zero determinant, for example a scale of 0, cannot be inverted
			// and is reported as an unchecked IllegalArgumentException.
			transformRect(transform.createInverse(), rect);
		} catch (NoninvertibleTransformException e) {
			throw new IllegalArgumentException("transform not invertible", e);
		}
	}

	/** Makes width and height non-negative, keeping the covered area. */
	public static void normalizeRect(Rectangle2D rect) {
		double x = rect.getX();
		double y = rect.getY();
		double w = rect.getWidth();
		double h = rect.getHeight();
		// Example: x=10, w=-4 becomes x=6, w=4, covering the same span 6..10.
		if (w < 0) {
			x += w;
			w = -w;
		}
		if (h < 0) {
			y += h;
			h = -h;
		}
		rect.setRect(x, y, w, h);
	}

	/** Replaces <code>rect</code> by the bounds of its image under <code>transform</code>. */
	public static void transformRect(AffineTransform transform, Rectangle2D rect) {
		// All four corners are transformed, because a rotation or shear can move any corner to an
		// extreme. The result is the axis-aligned bounding box.
		double[] pts = { rect.getMinX(), rect.getMinY(), rect.getMaxX(), rect.getMinY(), rect.getMaxX(),
				rect.getMaxY(), rect.getMinX(), rect.getMaxY() };
		// The four points are transformed in place within the same array.
		transform.transform(pts, 0, pts, 0, 4);
		double minX = Math.min(Math.min(pts[0], pts[2]), Math.min(pts[4], pts[6]));
		double maxX = Math.max(Math.max(pts[0], pts[2]), Math.max(pts[4], pts[6]));
		double minY = Math.min(Math.min(pts[1], pts[3]), Math.min(pts[5], pts[7]));
		double maxY = Math.max(Math.max(pts[1], pts[3]), Math.max(pts[5], pts[7]));
		rect.setRect(minX, minY, maxX - minX, maxY - minY);
	}
}
