package de.obvara.uls.tcp.basic;

import de.obvara.uls.http.HttpRequestHeader;
import de.obvara.uls.http.HttpServletRequest;
import de.obvara.uls.kernel.ULSEvent;

import java.io.IOException;
import java.io.InputStream;

/**
 * A request that simulates an HTTP request from a raw socket.
 * 
 */
public class DefaultTCPServletRequest extends HttpServletRequest {

	public DefaultTCPServletRequest(ULSEvent event) {
		super(event);
	}

	@Override
	public String getArchiveFileName() {
		return "tcp.archive";
	}

	@Override
	public TCPEvent getEvent() {
		return (TCPEvent) super.getEvent();
	}

	@Override
	public String getRequestedSessionId() {
		return getEvent().getRequestedSessionId();
	}

	/**
	 * Prepare the http request header for HTTP-like communication. We create a
	 * request with the <b>POST</b> method, using the current uri prefix as the
	 * target and setting version to <b>HTTP/1.0</b>. The <i>preamble</i> (a
	 * binary header snippet preceeding the stuff of interest for the timestamp
	 * server) will be handled additionally.
	 * 
	 */
	@Override
	protected HttpRequestHeader prepareHeaderInformation() throws IOException {
		// The header is synthesized because a raw socket sends no HTTP request line; fixed method,
		// URI and version let HTTP handling process the bytes.
		HttpRequestHeader header = new HttpRequestHeader();
		header.setMethod("POST");
		header.setRequestURL(getEvent().createURI());
		header.setVersion("HTTP/1.0");
		// Runs last and reads from the raw input, so any preamble bytes are consumed before the
		// body is read.
		readPreamble(getRawInput(), header);
		return header;
	}

	/**
	 * The RFC3161 protocol has a kind of header that is included in the stream
	 * prior to the information of interest.
	 * 
	 * @param inputStream
	 */
	protected void readPreamble(InputStream inputStream, HttpRequestHeader h) throws IOException {
		// no preamble in the default case, the whole event is the content
		h.putHeader("Content-Type", "application/octet-stream");
		// Content length is the whole event length, since the default case has no preamble bytes
		// to subtract.
		h.putIntHeader("content-length", getEvent().getEventLength());
	}
}
