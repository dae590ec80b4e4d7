/*
 * Accepts TCP connections on the first usable port of a configured set and turns each connection
 * into an event that taskExecute runs. configure reads the port definition and the traceInput
 * flag. basicStart parses the definition into a NumberWrapper, creates a TCPListener and tries
 * each port in order until one starts, and basicStop tears that listener down. The inner
 * TCPListener routes connections and errors back to handleConnection and handleException, and
 * subclasses supply the event through createULSEvent.
 */
package de.obvara.uls.tcp;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.net.TCPConnection;
import de.obvara.tools.net.TCPListener;
import de.obvara.tools.number.NumberInstance;
import de.obvara.tools.number.NumberParser;
import de.obvara.tools.number.NumberWrapper;
import de.obvara.tools.variable.IVariableNamespace;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;
import de.obvara.uls.container.ULSRuntimeException;
import de.obvara.uls.kernel.ULSEvent;
import de.obvara.uls.kernel.ULSListener;

import java.io.IOException;
import java.net.BindException;
import java.util.Iterator;

/**
 * A listener involved in TCP communication.
 * <p>
 * This class listens on one of the configured ports. When a client connects to
 * this port, this listener creates an event for the new connection and
 * executes it.
 * <p>
 * The events are created by {@link #createULSEvent(TCPConnection)}.
 * <p>
 * 
 */
public abstract class ULSTCPListener extends ULSListener implements
		CPropertyNames {
	/**
	 * Used only when no port definition is configured; if this is null, getFallbackPortDefinition
	 * supplies "1000-1999".
	 */
	private String defaultPortDefinition;

	private TCPListener listener;

	@Override
	protected void basicStart() {
		super.basicStart();
		createListener();
		try {
			// listen to multiple ports
			if (portDefinition != null || getPorts() == null) {
				// A configured port definition always replaces ports given to a constructor.
				// Without one, constructor ports are kept, and the default definition is parsed
				// only when no ports exist.
				setPorts(NumberParser.parseInteger(getPortDefinitionOrDefault()));
			}
		} catch (NumberFormatException e) {
			throw new ULSRuntimeException("Property Ports invalid syntax ("
					+ e.getMessage() + ")");
		} catch (IOException e) {
			throw new ULSRuntimeException("Property Ports invalid syntax ("
					+ e.getMessage() + ")");
		}
		if (getPorts() == null) {
			throw new ULSRuntimeException("property 'port' is required");
		}
		// Ports are tried in iteration order, and the method returns as soon as one starts.
		// IllegalArgumentException and BindException move on to the next port, and any other
		// IOException aborts. The BindException catch must come before the IOException catch,
		// since BindException is a subclass of IOException.
		Iterator it = getPorts().iterator();
		while (it.hasNext()) {
			try {
				Number each = (Number) it.next();
				getListener().setPort(each.intValue());
				getListener().start();
				// success
				return;
			} catch (IllegalArgumentException e) {
				// ignore: try other ports
			} catch (BindException be) {
				// ignore: try other ports
			} catch (IOException e) {
				throw new ULSRuntimeException(e);
			}
		}
		// Reached only when every port failed with a bind or argument error, for example when all
		// of 1000-1999 are in use.
		throw new ULSRuntimeException("can not open listener on port(s) "
				+ getPorts());
	}

	@Override
	protected void basicStop() {
		// The field is cleared before stopping, so handleException ignores errors raised during
		// shutdown, because it acts only while getListener() is non-null.
		TCPListener l = getListener();
		setListener(null);
		if (l != null) {
			l.stop();
		}
		super.basicStop();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		setPortDefinition(ElementTools.getPathString(element, "port",
				getDefaultPortDefinition()));
		// The current flag value is the default when traceInput is absent.
		setTraceInput(ElementTools.getPathBoolean(element, "traceInput", isTraceInput()));
	}

	public void createListener() {
		// Port 0 is replaced by basicStart through setPort before the listener is started.
		setListener(new TCPListener(0) {
			@Override
			public void handleConnection(TCPConnection connection) {
				ULSTCPListener.this.handleConnection(connection);
			}

			@Override
			public void handleException(Exception e) {
				ULSTCPListener.this.handleException(e);
			}
		});
	}

	abstract protected ULSEvent createULSEvent(TCPConnection connection);

	public void defineVariables(IVariableNamespace parentNamespace,
			String prefix) {
		// Publishes the configured or default definition as the variable prefix + "PORT", not the
		// port actually bound; getCurrentPort gives the bound port.
		parentNamespace.putVariable(prefix + "PORT", getPortDefinition());
	}

	public int getCurrentPort() {
		if (getListener() == null) {
			// 0 means no listener exists, either before start or after stop.
			return 0;
		} else {
			return getListener().getPort();
		}
	}

	public String getDefaultPortDefinition() {
		if (defaultPortDefinition == null) {
			return getFallbackPortDefinition();
		} else {
			return defaultPortDefinition;
		}
	}

	public String getDescription() {
		if (getListener() == null) {
			return getLabel() + " not active";
		} else {
			return getLabel() + " active on TCP port "
					+ getListener().getPort();
		}
	}

	public String getFallbackPortDefinition() {
		return DEFAULT_PORTDEFINITION;
	}

	public TCPListener getListener() {
		return listener;
	}

	public String getPortDefinition() {
		// Resolves the port definition in order: configured definition, then the set default, then
		// the fallback constant.
		if (portDefinition == null) {
			return getDefaultPortDefinition();
		} else {
			return portDefinition;
		}
	}

	public String getPortDefinitionOrDefault() {
		if (getPortDefinition() == null) {
			return getDefaultPortDefinition();
		} else {
			return getPortDefinition();
		}
	}

	public NumberWrapper getPorts() {
		return ports;
	}

	public void handleConnection(TCPConnection connection) {
		ULSEvent event = createULSEvent(connection);
		// Each connection becomes its own event, which is passed to taskExecute.
		taskExecute(event);
	}

	public void handleException(Exception e) {
		// Exceptions that arrive after basicStop has cleared the listener are ignored.
		if (getListener() != null) {
			LogTools.getLogger(getClass()).log(Level.SEVERE,
					"Shutting down " + getLabel() + ", exception ("
							+ e.getMessage() + ")");
			stop();
		}
	}

	public boolean isTraceInput() {
		return traceInput;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		// Writes the effective definition, so a default value is serialized as if it had been
		// configured.
		element.setAttributeValue("port", getPortDefinition());
	}

	public void setDefaultPortDefinition(String defaultPortDefinition) {
		this.defaultPortDefinition = defaultPortDefinition;
	}

	public void setListener(TCPListener listener) {
		this.listener = listener;
	}

	/**
	 * @param port
	 *            The port definition to set.
	 */
	public void setPortDefinition(String port) {
		this.portDefinition = port;
	}

	public void setPorts(NumberWrapper ports) {
		this.ports = ports;
	}

	public void setTraceInput(boolean traceInput) {
		this.traceInput = traceInput;
	}

	private String portDefinition;

	private NumberWrapper ports = null;

	private boolean traceInput = false;

	public ULSTCPListener() {
		super();
	}

	public ULSTCPListener(int port) {
		super();
		// A later configured port definition still overrides this single port in basicStart.
		setPorts(new NumberInstance(port));
	}

	public ULSTCPListener(NumberWrapper ports) {
		super();
		setPorts(ports);
	}

}
