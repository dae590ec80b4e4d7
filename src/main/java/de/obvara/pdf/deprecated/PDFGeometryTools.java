package de.obvara.pdf.deprecated;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import de.obvara.pdf.pd.PDPage;

/**
 * The geometry helpers at their former place; they hand on to
 * {@link de.obvara.pdf.tools.kernel.PDFGeometryTools}.
 */
public final class PDFGeometryTools {

	/**
	 * Appends to the transform the mapping from the user space of a page to device space.
	 */
	public static void applyUSRtoDS(AffineTransform transform, PDPage page, Rectangle2D box, double scale) {
		// Only hands on; both classes must keep the same signature and behaviour.
		de.obvara.pdf.tools.kernel.PDFGeometryTools.applyUSRtoDS(transform, page, box, scale);
	}

	private PDFGeometryTools() {
	}
}
