/*
 * Represents one raw TCP connection accepted by the port 9100 listener as a servlet-style event.
 * It pairs a P9100ServletRequest with a dummy HTTP response, derives the request URI from the URI
 * prefix, and reports its listener's session id as the requested one.
 */
package de.obvara.uls.p9100.kernel;

import de.obvara.tools.net.TCPConnection;
import de.obvara.uls.container.ULSServletRequest;
import de.obvara.uls.container.ULSServletResponse;
import de.obvara.uls.http.DummyHttpServletResponse;
import de.obvara.uls.kernel.ULSListener;
import de.obvara.uls.tcp.ULSTCPEvent;

public class P9100Event extends ULSTCPEvent {

	public P9100Event(ULSListener listener, TCPConnection socket) {
		super(listener, socket);
		created();
	}

	@Override
	protected ULSServletRequest createRequest() {
		return new P9100ServletRequest(this);
	}

	@Override
	protected ULSServletResponse createResponse() {
		return new DummyHttpServletResponse(this);
	}

	/**
	 * An empty prefix maps to "/", so the synthesized request always has a non-empty path.
	 */
	protected String createURI() {
		if (getURIPrefix().length() == 0) {
			return "/";
		}
		return getURIPrefix();
	}

	@Override
	protected P9100Listener getEventSource() {
		// The cast holds for events built by P9100Listener.createULSEvent, which passes itself as
		// the listener.
		return (P9100Listener) super.getEventSource();
	}

	/**
	 * Every event from the same listener run reports the same id.
	 */
	public String getRequestedSessionId() {
		return getEventSource().getSessionId();
	}
}
