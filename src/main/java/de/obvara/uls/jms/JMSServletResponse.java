package de.obvara.uls.jms;

import java.io.IOException;
import java.io.OutputStream;

import de.obvara.uls.http.HttpServletResponse;

/**
 * The servlet response of a JMS event: the body goes to the event's output stream (the output
 * message); no status line, headers or error pages are written.
 */
public class JMSServletResponse extends HttpServletResponse {

	public JMSServletResponse(JMSEvent event) {
		super(event);
	}

	/**
	 * Nothing is written, so the output message holds only the servlet's content.
	 */
	@Override
	protected void basicWriteHeader() throws IOException {
		// a message has no header
	}

	@Override
	protected void createDefaultErrorPage() {
		// errors go to the error destination
	}

	@Override
	protected OutputStream createRawStream() throws IOException {
		// The body goes to the event's stream, which getOutputMessage reads.
		return ((JMSEvent) getEvent()).getOutputStream();
	}

	/**
	 * No error reply is written; JMSEvent sends a copy of the message to the error destination
	 * instead.
	 */
	@Override
	protected void handleErrorReply(Throwable t) {
		// errors go to the error destination
	}
}
