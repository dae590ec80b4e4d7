/*
 * Page of a paged viewer that paints one image entry, either as it is or as a black and white
 * version. getImpl picks between the original entry and a binarized copy built lazily by
 * createBWImageEntry. That method reduces the image to one gray band, caches the gray image on the
 * entry and applies the threshold. Changing the threshold drops the binarized copy so the next
 * getImpl rebuilds it. init and paintSlow read size and pixels through getImpl, so they follow the
 * current mode.
 */
package com.rentatix.processor.document.image.common;

import de.obvara.cwt.awt.image.CwtAwtImage;
import de.obvara.cwt.awt.image.IAwtImage;
import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.cwt.image.IImage;
import de.obvara.cwt.image.IImageContainer;
import de.obvara.cwt.image.IImageEntry;
import de.obvara.viewer.common.CommonViewerPage;
import de.obvara.viewer.model.IPagedViewer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.RenderedImage;
import java.lang.ref.SoftReference;
import java.util.Arrays;

import javax.media.jai.operator.BandCombineDescriptor;
import javax.media.jai.operator.BinarizeDescriptor;

public class ImageViewerPage extends CommonViewerPage<IImageEntry> {

	/**
	 * Presentationnode Attributfuer Graustufenbild
	 * 
	 * 
	 */
	private static final String ATTR_IMAGE_GRAY = "imageGray"; //$NON-NLS-1$

	/**
	 * BW filter apply?
	 */
	private boolean bwFilterApply;

	/**
	 * BW filter threshold
	 */
	private int bwFilterThreshold;

	/**
	 * Image optimized for BW filter
	 */
	private IImageEntry bwImageEntry;

	/**
	 * Image entry
	 */
	private IImageEntry imageEntry;

	public ImageViewerPage(IPagedViewer<?, ?, ?, ?> pages, final IImageEntry imageEntry) {
		super((IPagedViewer) pages, imageEntry);
		this.imageEntry = imageEntry;
		this.bwFilterApply = false;
		// Default threshold: after binarizing, gray values of 128 and above become 1 and values
		// below become 0.
		this.bwFilterThreshold = 128;
	}

	protected void createBWImageEntry() {
		RenderedImage imageOptimizedForBWFilter = ((IAwtImage) imageEntry.asImage(IAwtImage.class)).getBufferedImage();
		ColorModel colorModel = imageOptimizedForBWFilter.getColorModel();
		// A single-band component image is already gray and goes straight to binarizing; anything
		// else, such as RGB or an indexed palette, is first reduced to one gray band.
		if (!(colorModel instanceof ComponentColorModel)
				|| imageOptimizedForBWFilter.getSampleModel().getNumBands() > 1) {
			RenderedImage imageGray = null;
			// The gray image is kept on the entry behind a soft reference, so it can be reused
			// across threshold changes. It may be reclaimed under memory pressure, which makes get
			// return null and forces a rebuild.
			SoftReference attribute = (SoftReference) imageEntry.getAttribute(ATTR_IMAGE_GRAY);
			if (attribute != null) {
				imageGray = (RenderedImage) attribute.get();
			}
			if (imageGray == null) {
				if (colorModel instanceof ComponentColorModel && colorModel.getColorSpace().isCS_sRGB()) {
					// Color image --> gray image
					double[] rgb = new double[] { 0.3, 0.59, 0.11, 0 };
					if (colorModel.hasAlpha()) {
						// An alpha band needs one more matrix column; copyOf pads with zero,
						// giving 0.3, 0.59, 0.11, 0, 0, so alpha has no effect on gray.
						rgb = Arrays.copyOf(rgb, 5);
					}
					imageGray = BandCombineDescriptor.create(imageOptimizedForBWFilter, new double[][] { rgb }, null);
				} else {
					// Indexed or packed image --> gray image
					imageGray = new BufferedImage(imageOptimizedForBWFilter.getWidth(),
							imageOptimizedForBWFilter.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
					Graphics2D imageGrayGC = ((BufferedImage) imageGray).createGraphics();
					try {
						imageGrayGC.clearRect(0, 0, imageOptimizedForBWFilter.getWidth(),
								imageOptimizedForBWFilter.getHeight());
						// Drawing into a TYPE_BYTE_GRAY image lets Java2D do the color conversion
						// for palette and packed pixels.
						imageGrayGC.drawImage((BufferedImage) imageOptimizedForBWFilter, 0, 0, null);
					} finally {
						imageGrayGC.dispose();
					}
				}
			}
			// The gray image is stored again, in a new soft reference, even when it came from the
			// cache.
			imageEntry.setAttribute(ATTR_IMAGE_GRAY, new SoftReference<RenderedImage>(imageGray));
			imageOptimizedForBWFilter = imageGray;
		}
		// The binarized entry keeps the original entry's index, so getModelIndex reports the same
		// model index in both modes.
		bwImageEntry = new TransientImageEntry(new CwtAwtImage(BinarizeDescriptor.create(imageOptimizedForBWFilter,
				new Double(getBWFilterThreshold()), null).getAsBufferedImage()), imageEntry.getIndex());
	}

	public int getBWFilterThreshold() {
		return bwFilterThreshold;
	}

	public IImageEntry getBWImageEntry() {
		if (bwImageEntry == null) {
			createBWImageEntry();
		}
		return bwImageEntry;
	}

	public double getDpi() {
		// The dpi is fixed at 72 whatever the image.
		return 72.0D;
	}

	@Override
	public IImageEntry getImpl() {
		if (!bwFilterApply) {
			return super.getImpl();
		}
		return getBWImageEntry();
	}

	protected int getModelIndex() {
		return getImpl().getIndex();
	}

	protected void init() {
		// Size is read from the entry getImpl returns in the current mode; the binarized copy has
		// the same width and height as its source.
		setWidth(getImpl().getWidth());
		setHeight(getImpl().getHeight());
	}

	public boolean isValid() {
		return true;
	}

	public void paintFast(IGraphicsContext gc) {
		// no respect to fast mode yet
	}

	public void paintSlow(IGraphicsContext gc) {
		// The whole page is filled white first, so areas the image does not cover show as white
		// background.
		gc.setBackgroundColor(Color.WHITE);
		gc.fill(new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
		gc.drawImage(getImpl(), 0f, 0f);
	}

	public void setBWFilterApply(boolean bwFilterApply) {
		this.bwFilterApply = bwFilterApply;
	}

	public void setBWFilterThreshold(int bwFilterThreshold) {
		this.bwFilterThreshold = bwFilterThreshold;
		// Dropping the cached binarized entry makes the next getBWImageEntry rebuild it with the
		// new threshold, while the gray image cached on the entry is reused.
		bwImageEntry = null;
	}

	/**
	 * A temporary image entry implementation
	 * 
	 * 
	 */
	private class TransientImageEntry implements IImageEntry {

		/**
		 * Internal image
		 */
		private final IImage image;

		/**
		 * Image index
		 */
		private int index;

		/**
		 * Creates a new image entry containing the given image
		 * 
		 * @param image
		 * @param index
		 */
		protected TransientImageEntry(IImage image, int index) {
			this.image = image;
			this.index = index;
		}

		public <T extends IImage> T asImage(Class<T> typeHint) {
			return image.asImage(typeHint);
		}

		/**
		 * @deprecated
		 */
		@Deprecated
		public void drawFromGraphicsContext(IGraphicsContext igc, float x, float y) {
			image.drawFromGraphicsContext(igc, x, y);
		}

		public void drawGraphics(IGraphicsContext igc, float x, float y) {
			image.drawGraphics(igc, x, y);
		}

		public Object getAttribute(Object key) {
			// This entry holds no attributes and no container: these calls throw, so code must not
			// use them on the binarized entry.
			throw new UnsupportedOperationException();
		}

		public IImageContainer getContainer() {
			throw new UnsupportedOperationException();
		}

		public int getHeight() {
			return image.getHeight();
		}

		public int getIndex() {
			return index;
		}

		public int getWidth() {
			return image.getWidth();
		}

		public Object removeAttribute(Object key) {
			throw new UnsupportedOperationException();
		}

		public Object setAttribute(Object key, Object value) {
			throw new UnsupportedOperationException();
		}

	}
}
