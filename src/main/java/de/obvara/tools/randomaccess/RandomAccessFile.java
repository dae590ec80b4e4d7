/*
 * Reads a file through a java.io.RandomAccessFile opened in mode "r", passing each call straight
 * through. It adds a single remembered position that mark sets and reset returns to.
 */
package de.obvara.tools.randomaccess;

import java.io.File;
import java.io.IOException;

/**
 * {@link IRandomAccess} on a file, read only, over {@link java.io.RandomAccessFile}.
 */
public class RandomAccessFile implements IRandomAccess {

	private final java.io.RandomAccessFile file;

	/**
	 * Starts at 0, so a reset before any mark seeks to the beginning of the file; each mark
	 * overwrites the previous one.
	 */
	private long mark;

	public RandomAccessFile(File file) throws IOException {
		// Read-only mode: a file that is missing or not readable makes the constructor throw, and
		// writes are impossible.
		this.file = new java.io.RandomAccessFile(file, "r");
	}

	@Override
	public void close() throws IOException {
		file.close();
	}

	@Override
	public long getLength() throws IOException {
		return file.length();
	}

	@Override
	public long getPosition() throws IOException {
		return file.getFilePointer();
	}

	@Override
	public void mark() throws IOException {
		mark = file.getFilePointer();
	}

	@Override
	public int read() throws IOException {
		return file.read();
	}

	@Override
	public int read(byte[] buffer, int off, int len) throws IOException {
		return file.read(buffer, off, len);
	}

	@Override
	public void reset() throws IOException {
		file.seek(mark);
	}

	@Override
	public void seek(long position) throws IOException {
		file.seek(position);
	}
}
