package de.obvara.tools.stream;

import java.io.OutputStream;

/**
 * Discards everything written.
 */
public class NullOutputStream extends OutputStream {

	public NullOutputStream() {
	}

	/**
	 * Overridden so array writes are dropped at once instead of byte by byte.
	 */
	@Override
	public void write(byte[] b, int off, int len) {
		// discarded
	}

	@Override
	public void write(int b) {
		// discarded
	}
}
