package de.obvara.pdf.tools.kernel;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import de.obvara.pdf.pd.PDPage;

/**
 * Geometry helpers for pages: page rotation and the user space to device space transform.
 */
public final class PDFGeometryTools {

	/**
	 * Appends to the transform the rotation of a page (clockwise, in degrees) and the shift that
	 * moves the rotated box to the origin. The y axis still points up.
	 */
	public static void adjustTransform(AffineTransform transform, int rotate, Rectangle2D box) {
		double minX = box.getMinX();
		double minY = box.getMinY();
		double maxX = box.getMaxX();
		double maxY = box.getMaxY();
		switch (normalizeRotate(rotate)) {
		case 90:
			// Maps (x, y) to (y - minY, maxX - x), so the corner (maxX, minY) lands on the origin.
			transform.concatenate(new AffineTransform(0, -1, 1, 0, -minY, maxX));
			break;
		case 180:
			transform.concatenate(new AffineTransform(-1, 0, 0, -1, maxX, maxY));
			break;
		case 270:
			// Maps (x, y) to (maxY - y, x - minX), so the corner (minX, maxY) lands on the origin.
			transform.concatenate(new AffineTransform(0, 1, -1, 0, maxY, -minX));
			break;
		default:
			transform.translate(-minX, -minY);
		}
	}

	/**
	 * Appends to the transform the rotation of the page over its crop box.
	 */
	public static void adjustTransform(AffineTransform transform, PDPage page) {
		adjustTransform(transform, page.getRotate(), page.getCropBox().toNormalizedRectangle());
	}

	/**
	 * Appends to the transform the mapping from the user space of a page to device space (y
	 * down, origin top left of the rotated box) at the given scale.
	 */
	public static void applyUSRtoDS(AffineTransform transform, PDPage page, Rectangle2D box, double scale) {
		int rotate = normalizeRotate(page.getRotate());
		// At 90 or 270 degrees the shown height is the box width.
		double height = (rotate == 90 || rotate == 270) ? box.getWidth() : box.getHeight();
		// Concatenated steps apply to points in reverse order: rotate, flip y, move down by
		// height, then scale.
		transform.scale(scale, scale);
		transform.translate(0, height);
		transform.scale(1, -1);
		adjustTransform(transform, rotate, box);
	}

	/**
	 * The rotation as one of 0, 90, 180, 270 (rounded to a multiple of 90).
	 */
	public static int normalizeRotate(int rotate) {
		// The double remainder keeps negatives in range, so -90 gives 270.
		int result = ((rotate % 360) + 360) % 360;
		// Halves round up and 360 wraps, so 45 gives 90 and 315 gives 0.
		return (int) (Math.round(result / 90.0) * 90) % 360;
	}

	private PDFGeometryTools() {
	}
}
