/*
 * Limits reads from the wrapped stream to the request's content length by counting the remaining
 * bytes down in available; a negative starting count never reaches zero through single-byte reads,
 * so no limit applies.
 */
package de.obvara.uls.container;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;

/**
 * A servlet input stream that reads at most the request's content length
 * from the wrapped stream.
 *
 */
public class ULSServletInputStreamWrapper extends ServletInputStream {

	/**
	 * Remaining bytes allowed; set from the content length in the constructor.
	 */
	private int available = -1;
	
	private InputStream in;

	private ULSServletRequest request;

	private boolean closed = false;

	public ULSServletInputStreamWrapper(InputStream in,
			ULSServletRequest request) {
		super();
		setIn(in);
		setRequest(request);
		setAvailable(request.getContentLength());
	}
	
	public int available() {
		return available;
	}

	/**
	 * Only sets the closed flag and does not close the wrapped stream; a second call throws
	 * IOException.
	 */
	public void close() throws IOException {
		if (isClosed()) {
			throw new IOException("stream closed");
		}
		setClosed(true);
	}

	protected InputStream getIn() {
		return in;
	}

	public ULSServletRequest getRequest() {
		return request;
	}

	public boolean isClosed() {
		return closed;
	}
	
	/**
	 * Finished once closed or once the content length has been consumed.
	 */
	public boolean isFinished() {
		return isClosed() || available == 0;
	}

	public boolean isReady() {
		return !isClosed();
	}

	public int read() throws IOException {
		if (isClosed()) {
			throw new IOException("stream closed");
		}
		// When the limit is reached, end of stream is reported without reading the wrapped stream.
		if (available == 0) {
			return -1;
		}
		available = available - 1;
		return in.read();
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (isClosed()) {
			throw new IOException("stream closed");
		}
		if (available == 0) {
			return -1;
		}
		// Clamps the request to what is left: with 10 bytes left and len 4096, at most 10 bytes
		// are read.
		if (available > 0 && available < len) {
			len = available;
		}
		int erg = in.read(b, off, len);
		available = available - erg;
		return erg;
	}
	
	protected void setAvailable(int available) {
		this.available = available;
	}

	protected void setClosed(boolean closed) {
		this.closed = closed;
	}

	private void setIn(InputStream in) {
		this.in = in;
	}

	public void setReadListener(ReadListener readListener) {
	}

	private void setRequest(ULSServletRequest request) {
		this.request = request;
	}

}
