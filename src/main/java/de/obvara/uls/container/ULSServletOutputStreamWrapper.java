/*
 * Collects servlet output in a byte array sized from the response's buffer size and forwards it to
 * a BufferedOutputStream around the given stream. Every move from the array to that stream goes
 * through flushBuffer, which first calls commit on the response, so the response is committed when
 * data first leaves the array or flush is called. Once closed, write, flush and close throw
 * IOException.
 */
package de.obvara.uls.container;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

public class ULSServletOutputStreamWrapper extends ServletOutputStream {

	protected int bufferCount = 0;

	private OutputStream out;
	private ULSServletResponse response;
	private byte[] buffer;

	private boolean closed = false;

	/**
	 * Create a new instance.
	 * 
	 * @param out
	 * @param response
	 */
	public ULSServletOutputStreamWrapper(OutputStream out,
			ULSServletResponse response) {
		super();
		setOut(new BufferedOutputStream(out));
		setResponse(response);
	}

	@Override
	public void close() throws IOException {
		if (isClosed()) {
			throw new IOException("stream closed");
		}
		flush();
		// The wrapped stream is only flushed here, not closed; the response's terminate closes the
		// raw stream.
		setClosed(true);
	}

	@Override
	public synchronized void flush() throws IOException {
		if (isClosed()) {
			throw new IOException("stream closed");
		}
		flushBuffer();
		out.flush();
	}

	/**
	 * Commits even when the array is empty, so flush on an untouched stream still commits the
	 * response.
	 */
	protected void flushBuffer() throws IOException {
		getResponse().commit();
		if (bufferCount > 0) {
			getOut().write(buffer, 0, bufferCount);
			bufferCount = 0;
		}
	}

	protected byte[] getBuffer() {
		return buffer;
	}

	protected OutputStream getOut() {
		return out;
	}

	public ULSServletResponse getResponse() {
		return response;
	}

	public boolean isClosed() {
		return closed;
	}

	@Override
	public boolean isReady() {
		return !isClosed();
	}

	protected void resetBuffer() {
		bufferCount = 0;
	}

	private void setBuffer(byte[] buffer) {
		this.buffer = buffer;
		bufferCount = 0;
	}

	/**
	 * The array only grows: a size no larger than the current one keeps it. Resizing with bytes
	 * pending throws, as a new array would drop them.
	 */
	protected void setBufferSize(int size) {
		if (bufferCount != 0) {
			throw new IllegalStateException("buffer size can not be changed");
		}
		if ((buffer != null) && (size <= buffer.length)) {
			// there is already a big enough buffer
			return;
		}
		setBuffer(new byte[size]);
	}

	private void setClosed(boolean closed) {
		this.closed = closed;
	}

	private void setOut(OutputStream out) {
		this.out = out;
	}

	private void setResponse(ULSServletResponse response) {
		this.response = response;
		setBufferSize(this.response.getBufferSize());
	}

	@Override
	public void setWriteListener(WriteListener listener) {
	}

	@Override
	public synchronized void write(byte[] b, int off, int len)
			throws IOException {
		if (isClosed()) {
			throw new IOException("stream closed");
		}
		// Pending bytes go out first to keep order; with a 1024-byte array, a len of 1024 skips
		// the array.
		if (len >= buffer.length) {
			/*
			 * If the request length exceeds the size of the output buffer,
			 * flush the output buffer and then write the data directly.
			 */
			flushBuffer();
			out.write(b, off, len);
			return;
		}
		// len < buffer.length
		if (len > (buffer.length - bufferCount)) {
			// not enough space in buffer -> flush it
			flushBuffer();
		}
		// With 1000 of 1024 bytes pending and len 100, 100 > 24, so the array was flushed and the
		// copy starts at 0.
		System.arraycopy(b, off, buffer, bufferCount, len);
		bufferCount += len;
	}

	@Override
	public synchronized void write(int b) throws IOException {
		if (isClosed()) {
			throw new IOException("stream closed");
		}
		if (bufferCount >= buffer.length) {
			flushBuffer();
		}
		buffer[bufferCount++] = (byte) b;
	}

}
