/*
 * Strategy that TCPListener exposes and TCPEvent calls to build each connection's request and
 * response.
 */
package de.obvara.uls.tcp.basic;

import de.obvara.uls.container.ULSServletRequest;
import de.obvara.uls.container.ULSServletResponse;

public interface ITCPProtocolHandler {

	public ULSServletRequest createRequest(TCPEvent event);

	public ULSServletResponse createResponse(TCPEvent event);
}
