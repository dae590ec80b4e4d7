package de.obvara.uls.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.service.signlive.SignLiveAPIServiceFactory;
import de.obvara.service.container.ServiceContainerRegistry;
import de.obvara.service.uls.common.ULSServiceContainer;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.infoset.ElementTools;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * A POST without a body (no Content-Length) to a service container's HTTP listener reads as an
 * empty body and is answered instead of waiting for more input; a failed service call is answered
 * with the failure's message in the body, not in the status line.
 */
class HttpServletRequestTest {

	@Test
	void postWithoutContentLengthIsAnswered() throws Exception {
		int port;
		// A free port is found by opening and closing a server socket on port 0, then given to the
		// listener.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The factory is registered so the container can create the service named in its
		// configuration.
		Outlet.get().registerFactory(new SignLiveAPIServiceFactory());
		ULSServiceContainer container = new ULSServiceContainer();
		try {
			container.configure(ElementTools.parseElement("<container id=\"empty\">"
					+ "<listener class=\"de.obvara.uls.http.HttpListener\" port=\"" + port + "\"/>"
					+ "<service id=\"signlive\" factory=\"" + SignLiveAPIServiceFactory.class.getName() + "\"/>"
					+ "</container>"));
			container.start();
			try (Socket socket = new Socket("127.0.0.1", port)) {
				socket.setSoTimeout(10000);
				OutputStream out = socket.getOutputStream();
				// The request has no Content-Length and no body; the ten second read timeout fails
				// the test if the listener waits for more input.
				out.write("POST /signlive/connect HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				InputStream in = socket.getInputStream();
				// Twelve bytes are exactly "HTTP/1.0 200"; the reply is HTTP/1.0 even to an
				// HTTP/1.1 request.
				String reply = new String(in.readNBytes(12), StandardCharsets.US_ASCII);
				assertTrue(reply.startsWith("HTTP/1.0 200"), reply);
			}
			try (Socket socket = new Socket("127.0.0.1", port)) {
				socket.setSoTimeout(10000);
				// a new session, not connected: the SignLive API refuses
				socket.getOutputStream().write("POST /signlive/digestDocument HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				// For an HTTP/1.0 request the reply is read until the connection closes, then
				// split into header and body at the first blank line.
				String[] reply = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\r\n\r\n", 2);
				assertTrue(reply[0].startsWith("HTTP/1.0 500 Internal Server Error\r\n"), reply[0]);
				// The body is "500-" followed by the exception class and its message.
				assertEquals("500-de.obvara.stage.signlive.api.SignLiveAPIException: not connected", reply[1]);
			}
		} finally {
			// The container is stopped and taken out of the global registry even when an assertion
			// fails.
			container.stop();
			ServiceContainerRegistry.get().unregisterServiceContainer(container);
		}
	}
}
