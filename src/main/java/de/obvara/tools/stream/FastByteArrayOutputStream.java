package de.obvara.tools.stream;

import java.io.ByteArrayOutputStream;

/**
 * A {@link ByteArrayOutputStream} that gives access to its buffer without copying; only the first
 * {@link #size()} bytes of {@link #getBytes()} are valid.
 */
public class FastByteArrayOutputStream extends ByteArrayOutputStream {

	public FastByteArrayOutputStream() {
		super();
	}

	public FastByteArrayOutputStream(int size) {
		super(size);
	}

	/** The internal buffer (not a copy). */
	public byte[] getBytes() {
		// This array can be longer than size() and is replaced when the stream grows, so fetch it
		// again after writing.
		return buf;
	}
}
