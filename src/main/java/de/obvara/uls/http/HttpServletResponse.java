/*
 * Builds the HTTP status line and headers in an HttpResponseHeader that the constructor fills with
 * a date, a server name, text/plain, HTTP/1.0 and status 200. Header setters do nothing once the
 * response is committed, and basicCommit writes the header to the raw stream before the parent
 * commits the body. sendError records only the status and message. terminate later turns them into
 * a plain-text error page when no wrapped stream was obtained.
 */
package de.obvara.uls.http;

import de.obvara.uls.container.ULSException;
import de.obvara.uls.kernel.ULSEvent;
import de.obvara.uls.tcp.ULSTCPServletResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;

public class HttpServletResponse extends ULSTCPServletResponse implements
		javax.servlet.http.HttpServletResponse {

	/**
	 * The http header information for this response.
	 * 
	 */

	private HttpResponseHeader header;

	/**
	 * The message of {@link #sendError(int, String)}: the body of the default error page, not the
	 * status line (it may span several lines).
	 */
	private String errorMessage;

	/**
	 * The default constructor.
	 * 
	 * @param event
	 */
	public HttpServletResponse(ULSEvent event) {
		super(event);
		// The header object must exist before setDefaultHeaderInfo, because every setter goes
		// through getHeader.
		header = new HttpResponseHeader();
		setDefaultHeaderInfo();
	}

	/**
	 * Builds one Set-Cookie value: name=value, then the optional attributes separated by ';', with
	 * Version always last. For name "id", value "42", path "/" and max age -1 this gives
	 * "id=42;Path=/;Version=0". A max age of 0 is still written. addHeader is used, so each cookie
	 * adds its own header.
	 */
	public void addCookie(Cookie cookie) {
		StringBuffer sb = new StringBuffer();
		sb.append(cookie.getName());
		sb.append("=");
		sb.append(cookie.getValue());
		if (cookie.getComment() != null) {
			sb.append(";");
			sb.append("Comment");
			sb.append("=");
			sb.append(cookie.getComment());
		}
		if (cookie.getDomain() != null) {
			sb.append(";");
			sb.append("Domain");
			sb.append("=");
			sb.append(cookie.getDomain());
		}
		if (cookie.getMaxAge() != -1) {
			sb.append(";");
			sb.append("Max-Age");
			sb.append("=");
			sb.append(cookie.getMaxAge());
		}
		if (cookie.getPath() != null) {
			sb.append(";");
			sb.append("Path");
			sb.append("=");
			sb.append(cookie.getPath());
		}
		if (cookie.getSecure()) {
			sb.append(";");
			sb.append("Secure");
		}
		sb.append(";");
		sb.append("Version");
		sb.append("=");
		sb.append(String.valueOf(cookie.getVersion()));
		addHeader("Set-Cookie", sb.toString());
	}

	public void addDateHeader(String name, long date) {
		// Once committed, the header is already written, so later changes are dropped without an
		// error.
		if (isCommitted()) {
			return;
		}
		getHeader().addDateHeader(name, date);
	}

	@Override
	public void addHeader(String name, String value) {
		if (isCommitted()) {
			return;
		}
		getHeader().addHeader(name, value);
	}

	public void addIntHeader(String name, int value) {
		if (isCommitted()) {
			return;
		}
		getHeader().addIntHeader(name, value);
	}

	/**
	 * Write header and commit.
	 */
	protected void basicCommit() throws IOException {
		// The header is written first so that it comes before any body bytes sent by the parent
		// commit.
		basicWriteHeader();
		super.basicCommit();
	}

	/**
	 * Write status and header
	 * 
	 * 
	 * @exception IOException
	 */
	protected void basicWriteHeader() throws IOException {
		PrintWriter out = new PrintWriter(getRawStream());
		// The writer is flushed but not closed, so the raw stream stays open for the body.
		getHeader().sendHeader(out);
		out.flush();
	}

	public boolean containsHeader(String name) {
		return getHeader().contains(name);
	}

	/**
	 * Writes status and message, e.g. sendError(404, "no such page") gives "404-no such page".
	 * Without a message it uses the status text. Errors are swallowed because this runs inside
	 * terminate.
	 */
	protected void createDefaultErrorPage() {
		try {
			setContentType("text/plain");
			PrintWriter w = getWriter();
			w.print(getStatus());
			w.print("-");
			w.print(errorMessage == null ? getStatusMsg() : errorMessage);
		} catch (Exception e) {
			// ignore any errors
		}
	}

	public String encodeRedirectUrl(String url) {
		return encodeRedirectURL(url);
	}

	public String encodeRedirectURL(String url) {
		// URLs come back unchanged, with no session id rewritten into them.
		return url;
	}

	public String encodeUrl(String url) {
		return encodeURL(url);
	}

	public String encodeURL(String url) {
		return url;
	}

	/**
	 * @return The header for this response.
	 * 
	 */
	protected HttpResponseHeader getHeader() {
		return header;
	}

	/**
	 * @see javax.servlet.http.HttpServletResponse#getHeader(java.lang.String)
	 */
	public String getHeader(String name) {
		return null;
	}

	public Collection<String> getHeaderNames() {
		return null;
	}

	/**
	 * @see javax.servlet.http.HttpServletResponse#getHeaders(java.lang.String)
	 */
	public Collection<String> getHeaders(String name) {
		return null;
	}

	public int getStatus() {
		return getHeader().getStatus();
	}

	/**
	 * @return The status message for the stored status value.
	 * 
	 */
	protected String getStatusMsg() {
		return getHeader().getStatusMsg();
	}

	/**
	 * Error handling code.
	 * 
	 * 
	 * @param e
	 */
	@Override
	public void handleError(Throwable e) {
		super.handleError(e);
		handleErrorReply(e);
	}

	/**
	 * Prepare a minimal response for error handling.
	 * 
	 * <p>
	 * This method can be overridden by subclasses to provide a more protocol
	 * specific behavior.
	 * </p>
	 * 
	 * 
	 * @param e
	 */
	protected void handleErrorReply(Throwable e) {
		if (isCommitted()) {
			return;
		}
		// Clears the buffer and the accumulated headers before the error status is set.
		reset();
		try {
			// A ULSException supplies its own status code. Any other error becomes 500, with the
			// message of the ServletException root cause, or of the exception itself when there is
			// no root cause.
			if (e instanceof ULSException) {
				sendError(((ULSException) e).getErrorCode(), e.getMessage());
			} else {
				// an error for an unexpected error
				Throwable rootCause = e;
				if (e instanceof ServletException) {
					rootCause = ((ServletException) e).getRootCause();
					if (rootCause == null) {
						rootCause = e;
					}
				}
				sendError(javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR, rootCause.getMessage());
			}
		} catch (IOException ex) {
			// ignore
		}
	}

	@Override
	public void prepareRetry() {
		super.prepareRetry();
		getHeader().reset();
	}

	@Override
	public void reset() {
		super.reset();
		getHeader().reset();
	}

	@Override
	public void sendError(int sc) throws IOException {
		// The default message is the status text stored for sc in the header class.
		sendError(sc, HttpResponseHeader.getStatusMessage(sc));
	}

	@Override
	public void sendError(int sc, String msg) throws IOException {
		if (isCommitted()) {
			return;
		}
		// Only the status and message are recorded and the buffered body is dropped. The page
		// itself is built later by terminate.
		setStatus(sc);
		errorMessage = msg;
		resetBuffer();
	}

	public void sendRedirect(String location) throws IOException {
		if (isCommitted()) {
			throw new IllegalStateException("response already committed");
		}
		resetBuffer();
		// 303 with a location header. The buffered body is discarded first, and a committed
		// response throws instead.
		setStatus(SC_SEE_OTHER);
		setHeader("location", location);
	}

	@Override
	public void setContentLength(int len) {
		if (isCommitted()) {
			return;
		}
		super.setContentLength(len);
		// Keeps the parent's length and the header value in step.
		setIntHeader("content-length", len);
	}

	@Override
	public void setContentType(String contentType) {
		if (isCommitted()) {
			return;
		}
		super.setContentType(contentType);
		setHeader("Content-Type", contentType);
	}

	public void setDateHeader(String name, long date) {
		if (isCommitted()) {
			return;
		}
		getHeader().putDateHeader(name, date);
	}

	/**
	 * Set some general header values.
	 * 
	 */
	protected void setDefaultHeaderInfo() {
		setDateHeader("date", System.currentTimeMillis());
		setHeader("server", "ULS by obvara");
		setHeader("Content-Type", "text/plain");
		setVersion("HTTP/1.0");
		setStatus(SC_OK);
	}

	public void setHeader(String name, String value) {
		if (isCommitted()) {
			return;
		}
		getHeader().putHeader(name, value);
	}

	public void setIntHeader(String name, int value) {
		if (isCommitted()) {
			return;
		}
		getHeader().putIntHeader(name, value);
	}

	public void setStatus(int sc) {
		setStatus(sc, HttpResponseHeader.getStatusMessage(sc));
	}

	public void setStatus(int sc, String sm) {
		// The status is stored on the event as well as in the header.
		getEvent().setStatus(sc);
		getHeader().setStatus(sc);
		getHeader().setStatusMsg(sm);
	}

	protected void setVersion(String version) {
		getHeader().setVersion(version);
	}

	/**
	 * Release allocated resources.
	 * 
	 */
	@Override
	public void terminate() {
		// A default page is written only when the response is uncommitted, no wrapped stream was
		// obtained and the status is 400 or higher, so a servlet that opened its own output keeps
		// its body.
		if (!isCommitted() && basicGetWrappedStream() == null
				&& getStatus() >= 400) {
			createDefaultErrorPage();
		}
		super.terminate();
	}
}
