package de.obvara.pdf.st;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSTrailer;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.randomaccess.IRandomAccess;

/**
 * The storage layer of a document: where it was read from and is written to, the bytes it was
 * read from, its trailer and its dirty state. Parsing and writing are PDFBox's.
 */
public class STDocument implements INotificationSupport {

	/**
	 * The attribute name of a locator change.
	 */
	public static final String ATTR_LOCATOR = "locator"; //$NON-NLS-1$

	private final COSDocument doc;

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private ILocator locator;

	private byte[] bytes;

	private boolean dirty;

	public STDocument(COSDocument doc, ILocator locator, byte[] bytes) {
		this.doc = doc;
		this.locator = locator;
		this.bytes = bytes;
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? super T> type,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * The trailer dictionary.
	 */
	public COSDictionary cosGetTrailer() {
		return getTrailer().cosGetDict();
	}

	/**
	 * The bytes the document was read from (or last written as), or null for a new document.
	 */
	public byte[] getBytes() {
		return bytes;
	}

	/**
	 * The COS document.
	 */
	public COSDocument getDoc() {
		return doc;
	}

	/**
	 * Where the document is read from and saved to, or null.
	 */
	public ILocator getLocator() {
		return locator;
	}

	/**
	 * The name of the document (the local name of its locator), or null.
	 */
	public String getName() {
		return locator == null ? null : locator.getLocalName();
	}

	/**
	 * Read access to the bytes the document was read from, or null for a new document.
	 */
	public IRandomAccess getRandomAccess() {
		// Each call gives a new reader with its own position over the same bytes.
		return bytes == null ? null : new ByteArrayRandomAccess(bytes);
	}

	/**
	 * The trailer.
	 */
	public COSTrailer getTrailer() {
		return doc.getTrailer();
	}

	/**
	 * Whether the document changed since it was read or written.
	 */
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? super T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Writes the document to its locator (incrementally when it was read from bytes and
	 * {@code incremental} is set).
	 */
	public void save(ILocator target, boolean incremental) throws IOException {
		// A null target saves to the current locator.
		if (target == null) {
			target = locator;
		}
		if (target == null) {
			throw new IOException("no locator to save to"); //$NON-NLS-1$
		}
		// A document without loaded bytes is always written in full, whatever incremental says.
		byte[] written = doc.write(incremental && bytes != null);
		try (OutputStream os = target.getOutputStream()) {
			os.write(written);
		}
		// bytes, locator and dirty flag change only after a successful write; a failing write
		// leaves them as they were. The written bytes become the base for the next incremental
		// save and for getRandomAccess.
		bytes = written;
		setLocator(target);
		setDirty(false);
	}

	/**
	 * Sets the dirty state.
	 */
	public void setDirty(boolean dirty) {
		boolean old = this.dirty;
		this.dirty = dirty;
		// An event fires only when the value actually changes.
		if (old != dirty) {
			dispatcher.triggerChanged("dirty", old, dirty); //$NON-NLS-1$
		}
	}

	/**
	 * Sets where the document is saved to.
	 */
	public void setLocator(ILocator locator) {
		ILocator old = this.locator;
		this.locator = locator;
		// Locators are compared by identity, so an equal but distinct locator still fires an
		// event.
		if (old != locator) {
			dispatcher.triggerChanged(ATTR_LOCATOR, old, locator);
		}
	}

	/**
	 * Reads all bytes of a locator.
	 */
	public static byte[] readBytes(ILocator locator) throws IOException {
		try (InputStream is = locator.getInputStream()) {
			// The whole content is read into memory; the stream is closed on failure too.
			return is.readAllBytes();
		}
	}

	@Override
	public String toString() {
		// A document without a locator prints as "null".
		return String.valueOf(getName());
	}

	/**
	 * The trailer as object (for walkers).
	 */
	public COSObject cosGetTrailerObject() {
		return cosGetTrailer();
	}
}
