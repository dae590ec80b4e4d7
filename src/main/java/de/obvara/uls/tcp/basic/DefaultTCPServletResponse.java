package de.obvara.uls.tcp.basic;

import de.obvara.uls.http.HttpServletResponse;
import de.obvara.uls.kernel.ULSEvent;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A response that simulates an HTTP response to a raw socket.
 * 
 */
public class DefaultTCPServletResponse extends HttpServletResponse {

	public DefaultTCPServletResponse(ULSEvent event) {
		super(event);
	}

	/**
	 * Write the preamble for the protocol instead of the normal header.
	 * 
	 */
	@Override
	protected void basicWriteHeader() throws IOException {
		// No HTTP status line or headers are written; only the protocol preamble, which may be
		// empty, precedes the body.
		basicWritePreamble(getRawStream());
	}

	/**
	 * Subclasses write framing bytes here; the default writes nothing, so the body goes out raw.
	 */
	protected void basicWritePreamble(OutputStream outputStream) throws IOException {
		// Nothing to do in the default case
	}
}
