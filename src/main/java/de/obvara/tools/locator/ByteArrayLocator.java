/*
 * Serves a byte array in memory through the locator interface. Reading, random access and length
 * all use the array current at the call, and writing fills a buffer that replaces the array only
 * when its stream is closed. The local name and type are kept apart and joined again for the typed
 * name.
 */
package de.obvara.tools.locator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A locator over bytes in memory; writing replaces the bytes when the stream is closed.
 */
public class ByteArrayLocator extends CommonLocator {

	private byte[] bytes;

	private String localName;

	private String type;

	/**
	 * typedName is split at its last dot into local name and type.
	 */
	public ByteArrayLocator(byte[] bytes, String typedName) {
		this(bytes, localNameOf(typedName), typeOf(typedName));
	}

	public ByteArrayLocator(byte[] bytes, String localName, String type) {
		super();
		// Null becomes an empty array so readers and getLength never see null. A non-null array is
		// kept as given, not copied.
		this.bytes = bytes == null ? new byte[0] : bytes;
		this.localName = localName;
		this.type = type;
	}

	public synchronized byte[] getBytes() {
		return bytes;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return new ByteArrayInputStream(getBytes());
	}

	@Override
	public de.obvara.tools.randomaccess.IRandomAccess getRandomAccess() throws IOException {
		return new de.obvara.pdf.st.ByteArrayRandomAccess(getBytes());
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
	public OutputStream getOutputStream() throws IOException {
		checkWritable();
		// Until close, readers still see the old bytes; a stream that is never closed leaves the
		// locator unchanged.
		return new ByteArrayOutputStream() {
			@Override
			public void close() throws IOException {
				super.close();
				setBytes(toByteArray());
			}
		};
	}

	@Override
	public String getType() {
		// A missing type is reported as an empty string.
		return type == null ? "" : type; //$NON-NLS-1$
	}

	@Override
	public String getTypedName() {
		return typedNameOf(localName, type);
	}

	@Override
	public void rename(String newName) throws IOException {
		// Only the name fields change; the bytes stay as they are.
		localName = localNameOf(newName);
		type = typeOf(newName);
	}

	protected synchronized void setBytes(byte[] bytes) {
		this.bytes = bytes == null ? new byte[0] : bytes;
	}
}
