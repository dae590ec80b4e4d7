/*
 * Accepts raw TCP connections and wraps each one in a TCPEvent carrying the server name, current
 * port and trace flag. A pluggable protocol handler decides how requests and responses are framed.
 * It is read from an optional "protocolHandler" configuration element or else created lazily as
 * the default. Each start generates one random session id, which every event shares until the next
 * start or a setSessionId call.
 */
package de.obvara.uls.tcp.basic;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.net.TCPConnection;
import de.obvara.tools.number.NumberWrapper;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.uls.kernel.ULSEvent;
import de.obvara.uls.tcp.ULSTCPListener;

import java.util.UUID;

/**
 * Simple TCP/IP null variant to establish raw connections to ULS.
 * 
 */
public class TCPListener extends ULSTCPListener {

	public static final int DEFAULT_PORT = 314;

	private String sessionId;

	private ITCPProtocolHandler protocolHandler;

	/**
	 * With no argument, the listener uses DEFAULT_PORT.
	 */
	public TCPListener() {
		this(DEFAULT_PORT);
	}

	public TCPListener(int port) {
		super(port);
	}

	public TCPListener(NumberWrapper port) {
		super(port);
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		// Runs after the superclass start, so each restart replaces the session id; before the
		// first start, getSessionId returns null.
		setSessionId(createSessionId());
	}

	/*
	 * need to configure the protocol handler
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);

		// Without this element, any handler set earlier is kept, and otherwise getProtocolHandler
		// supplies the default.
		IElement element2 = element.element("protocolHandler");
		if (element2 != null) {
			try {
				ITCPProtocolHandler ph = (ITCPProtocolHandler) ElementTools.createObject(element2,
						ITCPProtocolHandler.class, this, Args.create());
				setProtocolHandler(ph);
			} catch (ObjectCreationException e) {
				// Creation failures become configuration errors and keep the original cause.
				throw new ConfigurationException(e.getMessage(), e);
			}
		}
	}

	/**
	 * 
	 * @return Default implementation: just one session id for all connections to
	 *         this listener
	 */
	protected String createSessionId() {
		return UUID.randomUUID().toString();
	}

	/*
	 * this one is called from ULSTCPListener, using the results to construct
	 * the request/response
	 */
	@Override
	protected ULSEvent createULSEvent(TCPConnection tcpConnection) {
		// The event takes this listener as its source, which TCPEvent relies on to reach the
		// handler and session id.
		TCPEvent event = new TCPEvent(this, tcpConnection);
		event.setServerName(getServerName());
		event.setServerPort(getCurrentPort());
		event.setTraceInput(isTraceInput());
		return event;
	}

	@Override
	public String getDescription() {
		return "TCP Listener";
	}

	/**
	 * @see de.obvara.uls.tcp.ULSTCPListener#getFallbackPortDefinition()
	 */
	@Override
	public String getFallbackPortDefinition() {
		return Integer.toString(DEFAULT_PORT);
	}

	public ITCPProtocolHandler getProtocolHandler() {
		// fall back to the default handler if none is configured
		if (protocolHandler == null) {
			protocolHandler = new DefaultProtocolHandler();
		}
		return protocolHandler;
	}

	public String getSessionId() {
		return sessionId;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		// The field is read directly, so a handler that was never configured or requested is not
		// replaced by the lazy default here.
		ElementTools.serialize(protocolHandler, element, "protocolHandler");
	}

	public void setProtocolHandler(ITCPProtocolHandler protocolHandler) {
		this.protocolHandler = protocolHandler;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
