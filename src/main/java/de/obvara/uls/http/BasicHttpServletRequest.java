/*
 * Request object for HTTP events. A request with neither Content-Length nor Transfer-Encoding has
 * a body length of zero. After the headers are parsed, the event's URI prefix is put in front of
 * the request URI.
 */
package de.obvara.uls.http;

import java.io.IOException;

public class BasicHttpServletRequest extends HttpServletRequest {

	public static final String ATTRIBUTE_WORKFILE = "de.obvara.fsm.workfile"; //$NON-NLS-1$

	public BasicHttpServletRequest(HttpEvent event) {
		super(event);
	}

	/**
	 * Without Content-Length and Transfer-Encoding an HTTP request has no body.
	 */
	@Override
	public int getContentLength() {
		if (getHeader("content-length") == null && getHeader("transfer-encoding") == null) { //$NON-NLS-1$ //$NON-NLS-2$
			return 0;
		}
		return super.getContentLength();
	}

	protected HttpEvent getHttpEvent() {
		return (HttpEvent) getEvent();
	}

	@Override
	protected HttpRequestHeader prepareHeaderInformation() throws IOException {
		HttpRequestHeader result = super.prepareHeaderInformation();
		// prefixURI returns at once on a null prefix, leaving the parsed URL as it was.
		result.prefixURI(getHttpEvent().getURIPrefix());
		return result;
	}
}
