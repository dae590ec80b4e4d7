/*
 * Protocol handler that keeps the default TCP request but archives it under its own file name, and
 * pairs it with a DummyHttpServletResponse instead of the default socket response.
 */
package de.obvara.uls.tcp.basic;

import de.obvara.uls.container.ULSServletRequest;
import de.obvara.uls.container.ULSServletResponse;
import de.obvara.uls.http.DummyHttpServletResponse;

public class P9100ProtocolHandler implements ITCPProtocolHandler {

	@Override
	public ULSServletRequest createRequest(TCPEvent event) {
		// Only the archive name changes; header preparation stays the default, so the whole event
		// is treated as the body.
		return new DefaultTCPServletRequest(event) {

			@Override
			public String getArchiveFileName() {
				return "p9100.archive";
			}

		};
	}

	@Override
	public ULSServletResponse createResponse(TCPEvent event) {
		return new DummyHttpServletResponse(event);
	}

}
