/*
 * Serves reads from an in-memory byte array through a single cursor: each read advances it, seek
 * clamps it into range, and mark and reset save and restore it.
 */
package de.obvara.pdf.st;

import java.io.IOException;

import de.obvara.tools.randomaccess.IRandomAccess;

/**
 * Read access to the bytes a document was loaded from.
 */
public class ByteArrayRandomAccess implements IRandomAccess {

	private final byte[] bytes;

	private int position;

	/**
	 * Starts at 0, so a reset before any mark goes back to the first byte.
	 */
	private int mark;

	public ByteArrayRandomAccess(byte[] bytes) {
		this.bytes = bytes;
	}

	@Override
	public void close() throws IOException {
		// nothing held
	}

	@Override
	public long getLength() throws IOException {
		return bytes.length;
	}

	@Override
	public long getPosition() throws IOException {
		return position;
	}

	@Override
	public void mark() throws IOException {
		mark = position;
	}

	@Override
	public int read() throws IOException {
		if (position >= bytes.length) {
			return -1;
		}
		// Masking yields 0 to 255, so a stored byte 0xff is not confused with the end marker -1.
		return bytes[position++] & 0xff;
	}

	@Override
	public int read(byte[] buffer, int off, int len) throws IOException {
		if (position >= bytes.length) {
			return -1;
		}
		// Copies at most what remains; with 10 bytes, position 7 and len 5 the count is 3, and the
		// next call returns -1.
		int count = Math.min(len, bytes.length - position);
		System.arraycopy(bytes, position, buffer, off, count);
		position += count;
		return count;
	}

	@Override
	public void reset() throws IOException {
		position = mark;
	}

	@Override
	public void seek(long newPosition) throws IOException {
		// Clamps into 0..length, so the cast to int cannot overflow; a seek past the end reads as
		// end of data.
		position = (int) Math.max(0, Math.min(newPosition, bytes.length));
	}
}
