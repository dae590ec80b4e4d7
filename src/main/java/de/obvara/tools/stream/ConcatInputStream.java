/*
 * Reads the queued streams in order from the head. A head that reports end of stream is closed and
 * dropped, and only an empty queue yields end of stream.
 */
package de.obvara.tools.stream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Reads the added streams one after the other as one stream; each is closed when exhausted.
 */
public class ConcatInputStream extends InputStream {

	private final Deque<InputStream> inputs = new ArrayDeque<>();

	public ConcatInputStream() {
	}

	/** Appends <code>in</code> to the streams still to read. */
	public void addInput(InputStream in) {
		if (in != null) {
			inputs.addLast(in);
		}
	}

	@Override
	public int available() throws IOException {
		InputStream in = inputs.peekFirst();
		// Counts only the head stream, so 0 may come back while later streams still hold data.
		return in == null ? 0 : in.available();
	}

	@Override
	public void close() throws IOException {
		while (!inputs.isEmpty()) {
			StreamTools.close(inputs.removeFirst());
		}
	}

	@Override
	public int read() throws IOException {
		while (!inputs.isEmpty()) {
			int b = inputs.peekFirst().read();
			if (b >= 0) {
				return b;
			}
			StreamTools.close(inputs.removeFirst());
		}
		return -1;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		while (!inputs.isEmpty()) {
			int n = inputs.peekFirst().read(b, off, len);
			if (n > 0) {
				return n;
			}
			// A zero count keeps the head and reads it again; only a negative count closes and
			// drops it.
			if (n < 0) {
				StreamTools.close(inputs.removeFirst());
			}
		}
		return -1;
	}
}
