package de.obvara.tools.randomaccess;

import java.io.Closeable;
import java.io.IOException;

/**
 * Random read access to a sequence of bytes with a current position and one mark.
 */
public interface IRandomAccess extends Closeable {

	/** The number of bytes. */
	long getLength() throws IOException;

	/** The current position. */
	long getPosition() throws IOException;

	/** Remembers the current position for {@link #reset()}. */
	void mark() throws IOException;

	/** The next byte, -1 at the end. */
	int read() throws IOException;

	/** Reads up to <code>len</code> bytes, -1 at the end. */
	int read(byte[] buffer, int off, int len) throws IOException;

	/** Returns to the position of the last {@link #mark()} (0 if none). */
	void reset() throws IOException;

	/** Moves to <code>position</code>. */
	void seek(long position) throws IOException;
}
