package de.obvara.tools.locator;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A locator for something not stored yet (a new document): it has a name but no content until
 * written to; the written bytes are kept in memory.
 */
public class TransientLocator extends ByteArrayLocator {

	private boolean written;

	public TransientLocator(String localName, String type) {
		// Starts with null bytes; there is no content until setBytes.
		super(null, localName, type);
	}

	@Override
	public boolean exists() {
		// Exists only after the first setBytes, even when the written content was empty.
		return written;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// Fails like a missing file until something is written.
		if (!written) {
			throw new FileNotFoundException("'" + getFullName() + "' has no content yet"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return super.getInputStream();
	}

	@Override
	protected synchronized void setBytes(byte[] bytes) {
		super.setBytes(bytes);
		// Any write, including empty content, makes the locator exist.
		written = true;
	}
}
