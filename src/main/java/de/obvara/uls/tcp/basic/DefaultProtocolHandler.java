/*
 * Default protocol strategy: each TCP event is wrapped in a DefaultTCPServletRequest and
 * DefaultTCPServletResponse, neither of which reads or writes a preamble.
 */
package de.obvara.uls.tcp.basic;

import de.obvara.uls.container.ULSServletRequest;
import de.obvara.uls.container.ULSServletResponse;

public class DefaultProtocolHandler implements ITCPProtocolHandler {

	@Override
	public ULSServletRequest createRequest(TCPEvent event) {
		return new DefaultTCPServletRequest(event);
	}

	@Override
	public ULSServletResponse createResponse(TCPEvent event) {
		return new DefaultTCPServletResponse(event);
	}

}
