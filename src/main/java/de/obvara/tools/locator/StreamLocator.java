package de.obvara.tools.locator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A locator over an input stream. The stream is read once on first use and kept in memory, so
 * the locator can be read more than once.
 */
public class StreamLocator extends CommonLocator {

	private byte[] bytes;

	private InputStream in;

	private final String localName;

	private final String type;

	public StreamLocator(InputStream in, String localName, String type) {
		super();
		this.in = in;
		this.localName = localName;
		this.type = type;
		// Read-only because the content comes only from the stream.
		setReadOnly();
	}

	/**
	 * Synchronized so that concurrent first reads drain the stream only once. The stream is closed
	 * and dropped even when reading fails; later calls then give empty content.
	 */
	protected synchronized byte[] getBytes() throws IOException {
		if (bytes == null) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// A null stream gives empty content.
			if (in != null) {
				try {
					in.transferTo(os);
				} finally {
					in.close();
					in = null;
				}
			}
			bytes = os.toByteArray();
		}
		return bytes;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return new ByteArrayInputStream(getBytes());
	}

	@Override
	public long getLength() throws IOException {
		return getBytes().length;
	}

	@Override
	public String getLocalName() {
		return localName;
	}

	@Override
	public String getType() {
		return type == null ? "" : type; //$NON-NLS-1$
	}

	@Override
	public String getTypedName() {
		return typedNameOf(localName, type);
	}
}
