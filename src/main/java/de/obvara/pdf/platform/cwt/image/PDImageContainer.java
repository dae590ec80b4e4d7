package de.obvara.pdf.platform.cwt.image;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import de.obvara.cwt.awt.image.CwtAwtImage;
import de.obvara.cwt.image.IImageContainer;
import de.obvara.cwt.image.IImageEntry;
import de.obvara.pdf.pd.PDImage;

/**
 * Holds a PDF image for display as an image document: one image entry, decoded by PDFBox when
 * first asked for.
 */
public class PDImageContainer implements IImageContainer {

	/**
	 * The one entry: the decoded image.
	 */
	protected class Entry extends CwtAwtImage implements IImageEntry {

		/**
		 * Attributes of the entry, guarded by the entry's own lock.
		 */
		private final Map<Object, Object> attributes = new HashMap<>();

		protected Entry(BufferedImage image) {
			super(image);
		}

		@Override
		public synchronized Object getAttribute(Object key) {
			return attributes.get(key);
		}

		@Override
		public IImageContainer getContainer() {
			return PDImageContainer.this;
		}

		@Override
		public int getIndex() {
			return 0;
		}

		@Override
		public synchronized Object removeAttribute(Object key) {
			return attributes.remove(key);
		}

		@Override
		public synchronized Object setAttribute(Object key, Object value) {
			return attributes.put(key, value);
		}
	}

	private final PDImage image;

	private Entry entry;

	public PDImageContainer(PDImage image) {
		this.image = image;
	}

	/**
	 * The decoded image.
	 */
	public BufferedImage getBufferedImage() throws IOException {
		// Decodes on first use. A decoding failure surfaces as the IllegalStateException of
		// getImageAt, not as an IOException.
		return ((Entry) getImageAt(0)).getBufferedImage();
	}

	/**
	 * The image entry; an IllegalStateException when the image can not be decoded.
	 */
	@Override
	public synchronized IImageEntry getImageAt(int index) {
		// Only index 0 exists, matching an image count of 1.
		if (index != 0) {
			throw new IndexOutOfBoundsException(String.valueOf(index));
		}
		// Decoded once under the container's lock, and later calls share the entry. A failed
		// decode leaves entry null, so the next call tries again.
		if (entry == null) {
			BufferedImage decoded;
			try {
				decoded = image.toBufferedImage();
			} catch (IOException e) {
				throw new IllegalStateException("image can not be decoded", e); //$NON-NLS-1$
			}
			// A null result from PDFBox counts as a decoding failure.
			if (decoded == null) {
				throw new IllegalStateException("image can not be decoded"); //$NON-NLS-1$
			}
			entry = new Entry(decoded);
		}
		return entry;
	}

	/**
	 * The number of images held (always 1).
	 */
	@Override
	public int getImageCount() {
		return 1;
	}

	/**
	 * The PDF image.
	 */
	public PDImage getPDImage() {
		return image;
	}
}
