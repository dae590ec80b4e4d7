/*
 * Wraps a stream so that everything read through it is recorded, letting rewind hand out a stream
 * that starts again at the first byte. Reads pass through a LogInputStream that writes into the
 * in-memory buffer bos.
 */
package de.obvara.security.certificate.common;

import de.obvara.tools.stream.ConcatInputStream;
import de.obvara.tools.stream.LogInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that can be restored to the start.
 * 
 */
public class ReopenInputStream extends InputStream {

	private final InputStream input;

	private final InputStream active;

	private final ByteArrayOutputStream bos;

	public ReopenInputStream(InputStream is) {
		input = is;
		bos = new ByteArrayOutputStream();
		// All bytes read stay in bos for the life of this object, so memory grows with the amount
		// of input consumed.
		active = new LogInputStream(is, bos);
	}

	@Override
	public void close() throws IOException {
		super.close();
		// Closing this wrapper also closes the wrapped stream.
		input.close();
	}

	@Override
	public int read() throws IOException {
		return active.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return active.read(b, off, len);
	}

	/**
	 * Returns the recorded bytes followed by the unread rest of the live stream. This object is
	 * not moved back itself, and reads of the rest still go through active and are recorded.
	 */
	public InputStream rewind() {
		ConcatInputStream cis = new ConcatInputStream();
		ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
		cis.addInput(bis);
		cis.addInput(active);
		return cis;
	}

}
