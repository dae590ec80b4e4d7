/*
 * Turns one accepted TCP connection into a servlet-style event. Request and response creation is
 * handed to the protocol handler of the owning TCPListener. The session id also comes from that
 * listener, so every event of one listener reports the same id.
 */
package de.obvara.uls.tcp.basic;

import de.obvara.tools.net.TCPConnection;
import de.obvara.uls.container.ULSServletRequest;
import de.obvara.uls.container.ULSServletResponse;
import de.obvara.uls.kernel.ULSListener;
import de.obvara.uls.tcp.ULSTCPEvent;

/**
 * A simple TCP HTTP stub event.
 * <p>
 * You may override this class to allow for alternative request handling.
 */
public class TCPEvent extends ULSTCPEvent {

	public TCPEvent(ULSListener eventSource, TCPConnection connection) {
		super(eventSource, connection);
		created();
	}

	@Override
	protected ULSServletRequest createRequest() {
		return getEventSource().getProtocolHandler().createRequest(this);
	}

	@Override
	protected ULSServletResponse createResponse() {
		return getEventSource().getProtocolHandler().createResponse(this);
	}

	/**
	 * Builds the synthetic request URL, for example an empty prefix gives "/" and "/ts" stays
	 * "/ts".
	 */
	protected String createURI() {
		if (getURIPrefix().length() == 0) {
			return "/";
		}
		return getURIPrefix();
	}

	@Override
	protected TCPListener getEventSource() {
		// The cast holds for events built by TCPListener.createULSEvent, which passes the listener
		// itself as source.
		return (TCPListener) super.getEventSource();
	}

	public String getRequestedSessionId() {
		return getEventSource().getSessionId();
	}
}
