/*
 * Presents a raw port 9100 data stream as an HTTP/1.0 POST request so that HTTP request handling
 * can process it. No header is read from the stream; prepareHeaderInformation builds one from the
 * event's URI and length, and the session id comes from the listener through the event.
 */
package de.obvara.uls.p9100.kernel;

import de.obvara.uls.http.HttpRequestHeader;
import de.obvara.uls.http.HttpServletRequest;
import de.obvara.uls.kernel.ULSEvent;

import java.io.IOException;

public class P9100ServletRequest extends HttpServletRequest {

	public P9100ServletRequest(ULSEvent event) {
		super(event);
	}

	@Override
	public String getArchiveFileName() {
		return "p9100.archive";
	}

	@Override
	public P9100Event getEvent() {
		return (P9100Event) super.getEvent();
	}

	@Override
	public String getRequestedSessionId() {
		return getEvent().getRequestedSessionId();
	}

	@Override
	protected HttpRequestHeader prepareHeaderInformation() throws IOException {
		HttpRequestHeader result = new HttpRequestHeader();
		result.setMethod("POST");
		result.setRequestURL(getEvent().createURI());
		result.setVersion("HTTP/1.0");
		// The whole event length becomes the body length, so the entire stream is treated as POST
		// content.
		result.putIntHeader("content-length", getEvent().getEventLength());
		return result;
	}
}
