package com.rentatix.document.image;

import de.obvara.cwt.image.IImageContainer;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * The images of an image file (one, or the pages of a multi-page TIFF/GIF), read through
 * javax.imageio.
 */
public class ImageFileContainer implements IImageContainer {

	/**
	 * Reads all images of the stream; a stream no image reader knows fails.
	 */
	public static ImageFileContainer read(InputStream in) throws IOException {
		List<BufferedImage> images = new ArrayList<BufferedImage>();
		String format = null;
		try (ImageInputStream iis = ImageIO.createImageInputStream(in)) {
			Iterator<ImageReader> readers = iis == null ? null : ImageIO.getImageReaders(iis);
			if (readers == null || !readers.hasNext()) {
				throw new IOException("unsupported image format"); //$NON-NLS-1$
			}
			ImageReader reader = readers.next();
			try {
				reader.setInput(iis, false, true);
				format = reader.getFormatName();
				int count = reader.getNumImages(true);
				for (int i = 0; i < count; i++) {
					images.add(reader.read(i));
				}
			} finally {
				reader.dispose();
			}
		}
		return new ImageFileContainer(images, format);
	}

	private final String format;

	private final List<BufferedImage> images;

	public ImageFileContainer(List<BufferedImage> images, String format) {
		this.images = new ArrayList<BufferedImage>(images);
		this.format = format;
	}

	public BufferedImage getBufferedImage(int index) {
		return images.get(index);
	}

	public List<BufferedImage> getBufferedImages() {
		return Collections.unmodifiableList(images);
	}

	public String getFormat() {
		return format;
	}

	public int getImageCount() {
		return images.size();
	}
}
