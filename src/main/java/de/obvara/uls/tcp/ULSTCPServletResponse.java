/*
 * Servlet response whose raw output stream is the output of the event's TCP connection. The event
 * must be a ULSTCPEvent, or getConnection throws a ClassCastException.
 */
package de.obvara.uls.tcp;

import de.obvara.tools.net.TCPConnection;
import de.obvara.uls.container.ULSServletResponse;
import de.obvara.uls.kernel.ULSEvent;

import java.io.IOException;
import java.io.OutputStream;

public abstract class ULSTCPServletResponse extends ULSServletResponse {

	public ULSTCPServletResponse(ULSEvent event) {
		super(event);
	}

	@Override
	protected OutputStream createRawStream() throws IOException {
		return getConnection().getOutput();
	}

	public TCPConnection getConnection() {
		return ((ULSTCPEvent) getEvent()).getConnection();
	}
}
