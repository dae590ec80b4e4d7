// Stand-in for the Java Advanced Imaging class javax.media.jai.RenderedOp, as the computed result of an operation.
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Vector;

/**
 * The result of an imaging operation. The operation is computed when the node is made; the node is
 * a rendered image over that result.
 */
public class RenderedOp implements RenderedImage {

	private final BufferedImage image;

	/**
	 * This stub wraps a finished image, while JAI builds the node from an operation name and
	 * parameters and renders it on demand.
	 */
	public RenderedOp(BufferedImage image) {
		this.image = image;
	}

	/**
	 * The computed image.
	 */
	public BufferedImage getAsBufferedImage() {
		// This stub returns the held image itself, while JAI returns a copy.
		return image;
	}

	@Override
	public Vector<RenderedImage> getSources() {
		return null;
	}

	@Override
	public Object getProperty(String name) {
		return image.getProperty(name);
	}

	@Override
	public String[] getPropertyNames() {
		return image.getPropertyNames();
	}

	@Override
	public ColorModel getColorModel() {
		return image.getColorModel();
	}

	@Override
	public SampleModel getSampleModel() {
		return image.getSampleModel();
	}

	@Override
	public int getWidth() {
		return image.getWidth();
	}

	@Override
	public int getHeight() {
		return image.getHeight();
	}

	@Override
	public int getMinX() {
		return image.getMinX();
	}

	@Override
	public int getMinY() {
		return image.getMinY();
	}

	@Override
	public int getNumXTiles() {
		return image.getNumXTiles();
	}

	@Override
	public int getNumYTiles() {
		return image.getNumYTiles();
	}

	@Override
	public int getMinTileX() {
		return image.getMinTileX();
	}

	@Override
	public int getMinTileY() {
		return image.getMinTileY();
	}

	@Override
	public int getTileWidth() {
		return image.getTileWidth();
	}

	@Override
	public int getTileHeight() {
		return image.getTileHeight();
	}

	@Override
	public int getTileGridXOffset() {
		return image.getTileGridXOffset();
	}

	@Override
	public int getTileGridYOffset() {
		return image.getTileGridYOffset();
	}

	@Override
	public Raster getTile(int tileX, int tileY) {
		return image.getTile(tileX, tileY);
	}

	@Override
	public Raster getData() {
		return image.getData();
	}

	@Override
	public Raster getData(Rectangle rect) {
		return image.getData(rect);
	}

	@Override
	public WritableRaster copyData(WritableRaster raster) {
		return image.copyData(raster);
	}
}
