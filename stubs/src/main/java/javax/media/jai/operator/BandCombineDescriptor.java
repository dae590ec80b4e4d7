// Stand-in for the Java Advanced Imaging operation descriptor javax.media.jai.operator.BandCombineDescriptor.
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

import javax.media.jai.RenderedOp;

/**
 * The "BandCombine" operation: each destination band is a linear combination of the source bands
 * plus a constant. Each matrix row holds one weight per source band followed by the constant.
 */
public class BandCombineDescriptor {

	private BandCombineDescriptor() {
	}

	/**
	 * @param source
	 *            the source image
	 * @param matrix
	 *            one row per destination band, each with (source bands + 1) entries
	 * @param hints
	 *            not used
	 */
	public static RenderedOp create(RenderedImage source, double[][] matrix, RenderingHints hints) {
		if (source == null || matrix == null || matrix.length == 0) {
			throw new IllegalArgumentException("source and matrix are required");
		}
		Raster src = source.getData();
		int srcBands = src.getNumBands();
		for (double[] row : matrix) {
			if (row.length != srcBands + 1) {
				throw new IllegalArgumentException("each matrix row needs " + (srcBands + 1) + " entries");
			}
		}
		int dstBands = matrix.length;
		int dataType = src.getDataBuffer().getDataType();
		int width = src.getWidth();
		int height = src.getHeight();
		// In this stub, every source type except ushort gives a byte result clamped to 0..255. JAI
		// keeps the source data type.
		WritableRaster dst = Raster.createInterleavedRaster(
				dataType == DataBuffer.TYPE_USHORT ? DataBuffer.TYPE_USHORT : DataBuffer.TYPE_BYTE, width, height,
				dstBands, null);
		double max = dataType == DataBuffer.TYPE_USHORT ? 65535 : 255;
		double[] pixel = new double[srcBands];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				src.getPixel(src.getMinX() + x, src.getMinY() + y, pixel);
				for (int b = 0; b < dstBands; b++) {
					double[] row = matrix[b];
					double sum = row[srcBands];
					for (int i = 0; i < srcBands; i++) {
						sum += row[i] * pixel[i];
					}
					dst.setSample(x, y, b, Math.round(Math.max(0, Math.min(max, sum))));
				}
			}
		}
		ColorSpace space = ColorSpace.getInstance(dstBands < 3 ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB);
		boolean alpha = dstBands == 2 || dstBands == 4;
		if (dstBands > 4) {
			throw new IllegalArgumentException("at most 4 destination bands");
		}
		ComponentColorModel colorModel = new ComponentColorModel(space, alpha, false,
				alpha ? Transparency.TRANSLUCENT : Transparency.OPAQUE, dst.getDataBuffer().getDataType());
		return new RenderedOp(new BufferedImage(colorModel, dst, false, null));
	}
}
