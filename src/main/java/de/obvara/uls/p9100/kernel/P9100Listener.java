/*
 * TCP listener, port 9100 by default, that wraps each accepted connection in a P9100Event. Each
 * start creates a fresh random UUID as session id, and every event created afterwards reports it
 * as its requested session id, so connections between two starts share one session. Each new event
 * also copies the server name, current port and input tracing flag at creation.
 */
package de.obvara.uls.p9100.kernel;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.net.TCPConnection;
import de.obvara.tools.number.NumberWrapper;
import de.obvara.uls.kernel.ULSEvent;
import de.obvara.uls.tcp.ULSTCPListener;

import java.util.UUID;

public class P9100Listener extends ULSTCPListener {

	public static final int DEFAULT_PORT = 9100;

	private String sessionId;

	public P9100Listener() {
		this(DEFAULT_PORT);
	}

	public P9100Listener(int port) {
		super(port);
	}

	public P9100Listener(NumberWrapper port) {
		super(port);
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		// Set after the base start, so each restart replaces the id; before the first start it is
		// null.
		setSessionId(createSessionId());
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
	}

	protected String createSessionId() {
		return UUID.randomUUID().toString();
	}

	@Override
	protected ULSEvent createULSEvent(TCPConnection socket) {
		P9100Event event = new P9100Event(this, socket);
		event.setServerName(getServerName());
		event.setServerPort(getCurrentPort());
		event.setTraceInput(isTraceInput());
		return event;
	}

	@Override
	public String getDescription() {
		return "Port 9100 Listener";
	}

	@Override
	public String getFallbackPortDefinition() {
		// Same value as DEFAULT_PORT, given as text.
		return "9100";
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

}
