// Stand-in for the Java Advanced Imaging operation descriptor javax.media.jai.operator.BinarizeDescriptor.
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

import javax.media.jai.RenderedOp;

/**
 * The "Binarize" operation: a single-band source becomes a bilevel image, 1 (white) where the
 * sample is at least the threshold and 0 (black) elsewhere.
 */
public class BinarizeDescriptor {

	private BinarizeDescriptor() {
	}

	/**
	 * @param source
	 *            a single-band source image
	 * @param threshold
	 *            the threshold
	 * @param hints
	 *            not used
	 */
	public static RenderedOp create(RenderedImage source, Double threshold, RenderingHints hints) {
		if (source == null || threshold == null) {
			throw new IllegalArgumentException("source and threshold are required");
		}
		Raster src = source.getData();
		if (src.getNumBands() != 1) {
			throw new IllegalArgumentException("the source must have one band");
		}
		int width = src.getWidth();
		int height = src.getHeight();
		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
		WritableRaster dst = result.getRaster();
		double t = threshold.doubleValue();
		double[] row = new double[width];
		for (int y = 0; y < height; y++) {
			src.getSamples(src.getMinX(), src.getMinY() + y, width, 1, 0, row);
			for (int x = 0; x < width; x++) {
				dst.setSample(x, y, 0, row[x] >= t ? 1 : 0);
			}
		}
		return new RenderedOp(result);
	}
}
