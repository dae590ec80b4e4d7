/*
 * TCP event for one HTTP connection. Its factory overrides pair a BasicHttpServletRequest with a
 * plain HttpServletResponse, and the constructor calls created() once the superclass setup is
 * done.
 */
package de.obvara.uls.http;

import de.obvara.tools.net.TCPConnection;
import de.obvara.uls.container.ULSServletRequest;
import de.obvara.uls.container.ULSServletResponse;
import de.obvara.uls.kernel.ULSListener;
import de.obvara.uls.tcp.ULSTCPEvent;

public class HttpEvent extends ULSTCPEvent {

	public HttpEvent(ULSListener owner, TCPConnection connection) {
		super(owner, connection);
		created();
	}

	@Override
	protected ULSServletRequest createRequest() {
		return new BasicHttpServletRequest(this);
	}

	@Override
	protected ULSServletResponse createResponse() {
		return new HttpServletResponse(this);
	}
}
