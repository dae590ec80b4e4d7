package de.obvara.uls.container;

import de.obvara.uls.kernel.ULSEvent;
import de.obvara.uls.kernel.ULSResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;

public abstract class ULSServletResponse extends ULSResponse implements
		ServletResponse {

	private Locale locale = Locale.getDefault();

	private OutputStream rawStream;

	private PrintWriter writer;

	private String characterEncoding;

	private String contentType = null;

	private ULSServletContext servletContext;

	private ULSServletOutputStreamWrapper wrappedStream;

	private ULSServletRequest request;

	private boolean committed = false;

	private int bufferSize = 1024;

	private long contentLength = 0;

	public ULSServletResponse(ULSEvent event) {
		super(event);
	}

	/**
	 * Subclasses must override this method to implement the completion of
	 * header data and buffer commit.
	 */
	protected void basicCommit() throws IOException {
		// Subclasses should call this as well, or commit will call basicCommit again on every
		// flush.
		setCommitted(true);
	}

	protected ULSServletOutputStreamWrapper basicGetWrappedStream() {
		return wrappedStream;
	}

	/**
	 * Commit the response.
	 *<p>
	 * This calls {@link #basicCommit()} for the real work if the response is
	 * not yet committed.
	 * 
	 * @exception IOException
	 *                If there is an IO error
	 */
	protected final void commit() throws IOException {
		// Committing runs at most once, and the first call fixes content type, length and locale.
		if (!isCommitted()) {
			basicCommit();
		}
	}

	protected abstract OutputStream createRawStream() throws IOException;

	protected ULSServletOutputStreamWrapper createWrappedStream()
			throws IOException {
		return new ULSServletOutputStreamWrapper(getRawStream(), this);
	}

	/**
	 * Create a writer. Is invoked lazily on first use in
	 * {@link #getWriter()}.
	 * 
	 * @return the writer to write to
	 * 
	 * @throws IOException
	 */
	protected PrintWriter createWriter() throws IOException {
		// The writer encodes through getOutputStream, so the wrapped stream is created too. A
		// later getOutputStream call still fails, because it checks for the writer.
		return new PrintWriter(new OutputStreamWriter(getOutputStream(),
				getCharacterEncoding()));
	}

	/**
	 * @see javax.servlet.ServletResponse#flushBuffer()
	 */
	@Override
	public void flushBuffer() throws IOException {
		commit();
		if (basicGetWrappedStream() != null) {
			basicGetWrappedStream().flush();
		}
	}

	/**
	 * Does not do a commit and is safe to use for cleanup processing etc.
	 * 
	 * @return
	 */
	public PrintWriter getBasicWriter() {
		return writer;
	}

	@Override
	public int getBufferSize() {
		return bufferSize;
	}

	@Override
	public String getCharacterEncoding() {
		if (characterEncoding == null) {
			return System.getProperty("file.encoding");
		}
		return characterEncoding;
	}

	public long getContentLength() {
		return contentLength;
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	@Override
	public Locale getLocale() {
		return locale;
	}

	/**
	 * Returns the wrapped output stream. The stream is created lazily.
	 * 
	 * @see javax.servlet.ServletResponse#getOutputStream()
	 */
	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		// Only one of the writer and the output stream may be used, as the servlet contract
		// requires.
		if (getBasicWriter() != null) {
			throw new IllegalStateException("writer already requested");
		}
		if (wrappedStream == null) {
			wrappedStream = createWrappedStream();
		}
		return wrappedStream;
	}

	/**
	 * Get the source output stream available. The stream will be lazily created
	 * on the first request using the method {@link #createRawStream()}. This
	 * stream will be closed during {@link #terminate()} unless it has been
	 * explicitely been closed earlier.
	 * 
	 * @return The source output stream.
	 * 
	 * @throws IOException
	 */
	protected OutputStream getRawStream() throws IOException {
		if (rawStream == null) {
			rawStream = createRawStream();
		}
		return rawStream;
	}

	protected ULSServletRequest getRequest() {
		return request;
	}

	public ULSServletContext getServletContext() {
		return servletContext;
	}

	/**
	 * Create the print writer on demand.
	 * 
	 * @see javax.servlet.ServletResponse#getWriter()
	 */
	@Override
	public PrintWriter getWriter() throws IOException {
		// create writer lazyly only
		if (writer != null) {
			return writer;
		}
		if (basicGetWrappedStream() != null) {
			throw new IllegalStateException(
					"servlet output stream already requested");
		}
		// Always true at this point, since an existing writer returned earlier.
		if (writer == null) {
			writer = createWriter();
		}
		return writer;
	}

	public boolean isCommitted() {
		return committed;
	}

	/**
	 * Drops the streams without closing them and without the committed check that reset has, so a
	 * request can be processed again.
	 */
	public void prepareRetry() {
		setContentLength(0);
		setContentType(null);
		wrappedStream = null;
		writer = null;
		rawStream = null;
	}

	/**
	 * Reset all internal state
	 * 
	 * @see javax.servlet.ServletResponse#reset()
	 */
	@Override
	public void reset() {
		if (isCommitted()) {
			throw new IllegalStateException("response already commited");
		}
		setContentLength(0);
		setContentType(null);
		resetBuffer();
	}

	/**
	 * reset all buffers
	 * 
	 * @see javax.servlet.ServletResponse#resetBuffer()
	 */
	@Override
	public void resetBuffer() {
		if (isCommitted()) {
			throw new IllegalStateException("response already commited");
		}
		if (basicGetWrappedStream() != null) {
			basicGetWrappedStream().resetBuffer();
		}
		// Dropping the streams makes the next access create a fresh raw stream. The old raw stream
		// is not closed here.
		wrappedStream = null;
		writer = null;
		rawStream = null;
	}

	@Override
	public void setBufferSize(int bufferSize) {
		if (isCommitted()) {
			throw new IllegalStateException("response already commited");
		}
		if (basicGetWrappedStream() != null) {
			// An existing stream keeps its larger buffer if one is already in place, and it throws
			// when bytes are pending.
			basicGetWrappedStream().setBufferSize(bufferSize);
		}
		this.bufferSize = bufferSize;
	}

	@Override
	public void setCharacterEncoding(String characterEncoding) {
		this.characterEncoding = characterEncoding;
	}

	private void setCommitted(boolean committed) {
		this.committed = committed;
	}

	@Override
	public void setContentLength(int contentLength) {
		setContentLengthLong(contentLength);
	}

	@Override
	public void setContentLengthLong(long contentLength) {
		// Once committed, header-like settings are ignored silently rather than rejected.
		if (isCommitted()) {
			return;
		}
		this.contentLength = contentLength;
	}

	@Override
	public void setContentType(String contentType) {
		if (isCommitted()) {
			return;
		}
		this.contentType = contentType;
	}

	@Override
	public void setLocale(Locale locale) {
		if (isCommitted()) {
			return;
		}
		this.locale = locale;
	}

	protected void setRequest(ULSServletRequest request) {
		this.request = request;
	}

	public void setServletContext(ULSServletContext servletContext) {
		this.servletContext = servletContext;
	}

	@Override
	public void terminate() {
		super.terminate();
		// Commit errors are swallowed so the streams are still flushed and closed.
		try {
			commit();
		} catch (IOException e) {
		}
		// The writer comes first so its encoded characters reach the wrapped stream before that
		// stream is flushed and closed.
		if (getBasicWriter() != null) {
			getBasicWriter().flush();
			getBasicWriter().close();
		}
		if (basicGetWrappedStream() != null) {
			try {
				basicGetWrappedStream().flush();
			} catch (IOException e) {
			}
			try {
				basicGetWrappedStream().close();
			} catch (IOException e) {
			}
		}
		// The raw stream is also closed directly, since a caller may have bypassed the wrapper.
		if (rawStream != null) {
			try {
				rawStream.flush();
			} catch (IOException e) {
			}
			try {
				rawStream.close();
			} catch (IOException e) {
			}
		}
	}

}
