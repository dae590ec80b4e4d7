package com.rentatix.document.image;

import de.obvara.cwt.awt.image.CwtAwtImage;
import de.obvara.cwt.image.IImageContainer;
import de.obvara.cwt.image.IImageEntry;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * The images of an image file (one, or the pages of a multi-page TIFF/GIF), read through
 * javax.imageio.
 */
public class ImageFileContainer implements IImageContainer {

	/**
	 * One image of the container.
	 */
	protected class Entry extends CwtAwtImage implements IImageEntry {

		private final Map<Object, Object> attributes = new HashMap<Object, Object>();

		private final int index;

		protected Entry(int index) {
			super(images.get(index));
			this.index = index;
		}

		public synchronized Object getAttribute(Object key) {
			return attributes.get(key);
		}

		public IImageContainer getContainer() {
			return ImageFileContainer.this;
		}

		public int getIndex() {
			return index;
		}

		public synchronized Object removeAttribute(Object key) {
			return attributes.remove(key);
		}

		public synchronized Object setAttribute(Object key, Object value) {
			return attributes.put(key, value);
		}
	}

	private final Map<Integer, Entry> entries = new HashMap<Integer, Entry>();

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

	/**
	 * The image at the index (0 based), or null outside the container.
	 */
	public synchronized IImageEntry getImageAt(int index) {
		if (index < 0 || index >= images.size()) {
			return null;
		}
		Entry entry = entries.get(Integer.valueOf(index));
		if (entry == null) {
			entry = new Entry(index);
			entries.put(Integer.valueOf(index), entry);
		}
		return entry;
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
