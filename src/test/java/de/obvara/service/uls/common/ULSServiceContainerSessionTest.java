/*
 * Checks that the HTTP listener keeps sessions apart by JSESSIONID cookie for the API service made
 * by the registered factory. post sends an empty POST with an optional session cookie and returns
 * the status, the body and the Set-Cookie header. The port is a static field set once the test has
 * found a free one. Clients a and b and a cookie handed out by the server are checked in turn.
 */
package de.obvara.service.uls.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.service.signlive.SignLiveAPIServiceFactory;
import de.obvara.service.container.ServiceContainerRegistry;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.infoset.ElementTools;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Over the HTTP listener, each client's session (its session cookie, sent to a client
 * without one) reaches the SignLive API service, so a client that connected digests a document
 * while another that never connected is refused until it connects itself.
 */
class ULSServiceContainerSessionTest {

	private static int port;

	/**
	 * Returns {status, body, Set-Cookie}. For status 400 and above the body comes from the error
	 * stream, and a missing stream gives an empty body.
	 */
	private static Object[] post(String session, String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		connection.setRequestMethod("POST");
		if (session != null) {
			connection.setRequestProperty("Cookie", "JSESSIONID=" + session);
		}
		connection.setDoOutput(true);
		// Closing the empty output stream sends the POST with no body.
		connection.getOutputStream().close();
		int code = connection.getResponseCode();
		try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			return new Object[] { code, in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8),
					connection.getHeaderField("Set-Cookie") };
		}
	}

	@Test
	void eachClientKeepsItsSession(@TempDir Path dir) throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The factory is registered with the outlet before the container config names it.
		Outlet.get().registerFactory(new SignLiveAPIServiceFactory());
		ULSServiceContainer container = new ULSServiceContainer();
		try {
			container.configure(ElementTools.parseElement("<container id=\"signlive\">"
					+ "<listener class=\"de.obvara.uls.http.HttpListener\" port=\"" + port + "\"/>"
					+ "<service id=\"signlive\" factory=\"" + SignLiveAPIServiceFactory.class.getName() + "\"/>"
					+ "</container>"));
			container.start();
			Path doc = Files.writeString(dir.resolve("doc.txt"), "hello");
			String digest = "/signlive/digestDocument?document=" + URLEncoder.encode(doc.toString(), "UTF-8");

			// Session a connects, then digests the file given by its path.
			assertEquals(200, post("a", "/signlive/connect")[0]);
			Object[] connected = post("a", digest);
			assertEquals(200, connected[0], String.valueOf(connected[1]));
			assertTrue(String.valueOf(connected[1]).contains("digest"), String.valueOf(connected[1]));
			// Session b has not connected, so the same digest fails with 500 until b connects
			// itself.
			assertEquals(500, post("b", digest)[0]);
			assertEquals(200, post("b", "/signlive/connect")[0]);
			assertEquals(200, post("b", digest)[0]);

			// a client without a session is given one by its cookie
			String cookie = (String) post(null, "/signlive/connect")[2];
			assertTrue(cookie != null && cookie.startsWith("JSESSIONID="), cookie);
			// The cookie value is the text after JSESSIONID= up to the first ';', which drops
			// attributes such as Path.
			String c = cookie.substring("JSESSIONID=".length()).split(";")[0];
			assertEquals(200, post(c, digest)[0]);
			// Without a cookie the request gets a new session that never connected, so the digest
			// fails.
			assertEquals(500, post(null, digest)[0]);
		} finally {
			container.stop();
			ServiceContainerRegistry.get().unregisterServiceContainer(container);
		}
	}
}
