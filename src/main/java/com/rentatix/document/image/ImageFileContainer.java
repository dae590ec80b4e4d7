/*
 * Holds the decoded images of one image stream together with their format name and the first
 * image's native metadata. read takes the first javax.imageio reader for the stream, decodes every
 * image it reports and, when it can, copies the metadata tree into a DOM document. getImageAt
 * hands out Entry wrappers created on first request and cached per index, so repeated calls return
 * the same entry with the same attributes. Access to the cache and to the attributes is
 * synchronized.
 */
package com.rentatix.document.image;

import de.obvara.cwt.awt.image.CwtAwtImage;
import de.obvara.cwt.image.IImageContainer;
import de.obvara.cwt.image.IImageEntry;
import de.obvara.cwt.image.IImageMetadata;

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
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;

/**
 * The images of an image file (one, or the pages of a multi-page TIFF/GIF), read through
 * javax.imageio.
 */
public class ImageFileContainer implements IImageContainer {

	/**
	 * One image of the container.
	 */
	protected class Entry extends CwtAwtImage implements IImageEntry {

		/**
		 * Attributes of this entry; they live as long as the cached entry does.
		 */
		private final Map<Object, Object> attributes = new HashMap<Object, Object>();

		private final int index;

		protected Entry(int index) {
			// Reads the enclosing container's image list, so the index must already be in range;
			// getImageAt checks it.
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

	/**
	 * Entries by index, created on first request and guarded by the container's lock.
	 */
	private final Map<Integer, Entry> entries = new HashMap<Integer, Entry>();

	/**
	 * Reads all images of the stream; a stream no image reader knows fails.
	 */
	public static ImageFileContainer read(InputStream in) throws IOException {
		List<BufferedImage> images = new ArrayList<BufferedImage>();
		String format = null;
		Document metadata = null;
		try (ImageInputStream iis = ImageIO.createImageInputStream(in)) {
			// createImageInputStream can return null when no stream provider fits; that case is
			// treated like a stream that no reader knows.
			Iterator<ImageReader> readers = iis == null ? null : ImageIO.getImageReaders(iis);
			if (readers == null || !readers.hasNext()) {
				throw new IOException("unsupported image format"); //$NON-NLS-1$
			}
			ImageReader reader = readers.next();
			try {
				reader.setInput(iis, false, false);
				format = reader.getFormatName();
				// With search allowed, the reader counts all images, which for a multi-page TIFF
				// or GIF can mean scanning the whole stream.
				int count = reader.getNumImages(true);
				for (int i = 0; i < count; i++) {
					images.add(reader.read(i));
				}
				// Only the first image's metadata is kept; a file with no images has none.
				IIOMetadata meta = count > 0 ? reader.getImageMetadata(0) : null;
				if (meta != null && meta.getNativeMetadataFormatName() != null) {
					DOMResult dom = new DOMResult();
					// An identity transformer copies the metadata node tree into a new DOM
					// document.
					TransformerFactory.newInstance().newTransformer()
							.transform(new DOMSource(meta.getAsTree(meta.getNativeMetadataFormatName())), dom);
					metadata = (Document) dom.getNode();
				}
			} catch (TransformerException e) {
				// the images are read; the file has no metadata to show
			} finally {
				// The reader is disposed in every case, including failed reads and failed metadata
				// copies.
				reader.dispose();
			}
		}
		ImageFileContainer container = new ImageFileContainer(images, format);
		// The metadata is set after construction because the public constructor takes none;
		// containers built directly report the interface's default metadata.
		container.metadata = metadata;
		return container;
	}

	private final String format;

	private final List<BufferedImage> images;

	/**
	 * The metadata of the file's first image in its native format, null if none was read.
	 */
	private Document metadata;

	public ImageFileContainer(List<BufferedImage> images, String format) {
		// The list is copied, so later changes to the caller's list do not reach this container.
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

	@Override
	public IImageMetadata getMetadata() throws IOException {
		if (metadata == null) {
			// Without metadata that read copied, the interface's default answer is used.
			return IImageContainer.super.getMetadata();
		}
		// The returned metadata reads the field each time it is asked.
		return () -> metadata;
	}
}
