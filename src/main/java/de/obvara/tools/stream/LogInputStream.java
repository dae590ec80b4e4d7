package de.obvara.tools.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Passes through what is read from the wrapped stream and writes a copy of every byte read to a
 * log stream; closing closes both.
 */
public class LogInputStream extends FilterInputStream {

	private final OutputStream log;

	public LogInputStream(InputStream in, OutputStream log) {
		super(in);
		this.log = log;
	}

	@Override
	public void close() throws IOException {
		try {
			super.close();
		} finally {
			// The log is closed even when closing the input fails.
			log.close();
		}
	}

	@Override
	public boolean markSupported() {
		// Without mark and reset, no byte is read twice, so none is logged twice.
		return false;
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b >= 0) {
			log.write(b);
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = super.read(b, off, len);
		// Only bytes actually read are logged; end of stream (-1) logs nothing.
		if (n > 0) {
			log.write(b, off, n);
		}
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		// Skips by reading, so skipped bytes are logged too. The buffer holds at most 8192 bytes,
		// and for n of zero or less the result is 0.
		byte[] buffer = new byte[(int) Math.min(8192, Math.max(0, n))];
		long skipped = 0;
		while (skipped < n) {
			int r = read(buffer, 0, (int) Math.min(buffer.length, n - skipped));
			// At end of stream, returns the count skipped so far, which can be less than n.
			if (r < 0) {
				break;
			}
			skipped += r;
		}
		return skipped;
	}
}
