/*
 * TCP listener for HTTP. Each accepted connection becomes an HttpEvent. It publishes port and host
 * variables under a caller-given prefix, and it uses port 80 when no port is defined.
 */
package de.obvara.uls.http;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.net.TCPConnection;
import de.obvara.tools.number.NumberWrapper;
import de.obvara.tools.variable.IVariableNamespace;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.uls.kernel.ULSEvent;
import de.obvara.uls.tcp.ULSTCPListener;

import java.net.InetAddress;

public class HttpListener extends ULSTCPListener implements CPropertyNames {

	private static ILogger Log = PACKAGE.Log;

	public HttpListener() {
		super();
	}

	public HttpListener(int port) {
		super(port);
	}

	public HttpListener(NumberWrapper portVariable) {
		super(portVariable);
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
	}

	/**
	 * Called once per connection. It copies the listener's server name, current port and
	 * input-trace flag onto the new event before handing it back.
	 */
	@Override
	protected ULSEvent createULSEvent(TCPConnection conn) {
		HttpEvent event = new HttpEvent(this, conn);
		event.setServerName(getServerName());
		event.setServerPort(getCurrentPort());
		event.setTraceInput(isTraceInput());
		return event;
	}

	@Override
	public void defineVariables(IVariableNamespace namespace, String lookupPrefix) {
		namespace.putVariable(lookupPrefix + "PORT", //$NON-NLS-1$
				String.valueOf(getCurrentPort()));
		// PORT is set before this block, so it is present even when the host lookup fails. On any
		// exception, a warning is logged and HOSTNAME and HOSTADDRESS are both set to "localhost",
		// so the two names are defined on either path.
		try {
			InetAddress addr = InetAddress.getLocalHost();
			namespace.putVariable(lookupPrefix + "HOSTNAME", //$NON-NLS-1$
					addr.getHostName());
			namespace.putVariable(lookupPrefix + "HOSTADDRESS", //$NON-NLS-1$
					addr.getHostAddress());
		} catch (Exception e) {
			Log.log(Level.WARN, 
					"can't find host ip address", new Object[] {}); //$NON-NLS-1$
			namespace.putVariable(lookupPrefix + "HOSTNAME", "localhost"); //$NON-NLS-1$ //$NON-NLS-2$
			namespace.putVariable(lookupPrefix + "HOSTADDRESS", "localhost"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public String getFallbackPortDefinition() {
		return "80"; //$NON-NLS-1$
	}
}
