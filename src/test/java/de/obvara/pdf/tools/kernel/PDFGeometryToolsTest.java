package de.obvara.pdf.tools.kernel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;

/**
 * Page rotation: /Rotate turns the page clockwise for display, and the rotated crop box lands
 * at the device origin with y pointing down.
 */
public class PDFGeometryToolsTest {

	private static Point2D map(AffineTransform transform, double x, double y) {
		return transform.transform(new Point2D.Double(x, y), null);
	}

	@Test
	public void rotatedPageInDeviceSpace() {
		Rectangle2D box = new Rectangle2D.Double(10, 20, 100, 200);
		AffineTransform unrotated = new AffineTransform();
		PDFGeometryTools.adjustTransform(unrotated, 0, box);
		// Unrotated, the crop box corner (10, 20) moves to the device origin.
		assertEquals(new Point2D.Double(0, 0), map(unrotated, 10, 20));

		// rotated 90 degrees clockwise: the upper left corner of the page goes to the upper right
		AffineTransform rotated = new AffineTransform();
		// Device y = 100 - y; the rotation is then added on top of this flip.
		rotated.scale(1, -1);
		rotated.translate(0, -100);
		PDFGeometryTools.adjustTransform(rotated, 90, box);
		// The rotated page is 200 wide and 100 high, so the crop box's top left corner (10, 220)
		// ends at the top right.
		assertEquals(new Point2D.Double(200, 0), map(rotated, 10, 220));
		assertEquals(new Point2D.Double(0, 100), map(rotated, 110, 20));
		// A negative /Rotate counts the other way round: -90 is 270.
		assertEquals(270, PDFGeometryTools.normalizeRotate(-90));
	}
}
