package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream for transparent smartcard files.
 * 
 */
public class FileInputStream extends InputStream {
	protected static final int BUFFER_LENGTH = 0x0200;

	private final CardFileSelector path;

	private final CardFileInfo info;

	private byte[] buffer;

	private int bufferLength;

	/**
	 * The current read position inside the buffer.
	 */
	private int index;

	/**
	 * The file offset of the contents currently copied into the buffer.
	 */
	private int fileOffset;

	/**
	 * the file positon the stream was marked
	 */
	private int mark;

	private boolean eof = false;

	private final IFileSystemApplication fileSystem;

	private final int length;

	public FileInputStream(IFileSystemApplication fileSystem,
			CardFileSelector path) throws CardApplicationException {
		super();
		this.fileSystem = fileSystem;
		this.path = path;
		// A null info leaves the length at -1, so reading then stops only when readBinary returns
		// null.
		this.info = fileSystem.selectEf(path, true);
		if (info != null) {
			length = info.getLength();
		} else {
			length = -1;
		}
		fileOffset = 0;
		index = 0;
		bufferLength = 0;
	}

	/**
	 * Moves the file offset past the bytes already consumed, then reads up to BUFFER_LENGTH (512)
	 * bytes from there.
	 */
	protected void fillBuffer() throws IOException {
		fileOffset += index;
		index = 0;
		if (length != -1) {
			if (fileOffset >= length) {
				// end of file reached
				eof = true;
				return;
			}
		}
		try {
			buffer = fileSystem.readBinary(path, fileOffset, BUFFER_LENGTH);
			if (buffer == null) {
				eof = true;
				return;
			}
			bufferLength = buffer.length;
		} catch (CardApplicationException e) {
			throw new IOException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * @return The {@link CardFileInfo} associated to this file.
	 */
	protected CardFileInfo getInfo() {
		return info;
	}

	@Override
	synchronized public void mark(int readLimit) {
		mark = fileOffset + index;
	}

	@Override
	public int read() throws IOException {
		if (eof) {
			return -1;
		}
		if (index >= bufferLength) {
			fillBuffer();
			if (eof) {
				return -1;
			}
		}
		// Masking turns the signed byte into 0..255, so that -1 stays free for end of file.
		return buffer[index++] & 0x00ff;
	}

	@Override
	synchronized public void reset() throws IOException {
		// Requires an earlier read, since buffer is null before the first fill.
		if (!eof && fileOffset <= mark && mark < fileOffset + buffer.length) {
			// mark lies within the current buffer
			index = mark - fileOffset;
			return;
		}
		// Setting index to 0 before fillBuffer makes the refill start exactly at the mark.
		fileOffset = mark;
		index = 0;
		eof = false;
		fillBuffer();
	}

}
