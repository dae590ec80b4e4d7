/*
 * Checks that a CRL download from a server that never answers ends in an IOException.
 */
package de.obvara.security.crl.remote;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.jupiter.api.Test;

/**
 * Downloads of CRLs over HTTP.
 */
class RemoteAccessorHTTPTest {

	/**
	 * Port 0 lets the system pick a free port, and accept is never called. The preemptive
	 * 30-second bound fails the test if the download waits instead of throwing.
	 */
	@Test
	void silentServerFailsTheDownload() throws Exception {
		// the server accepts the connection (backlog) but never answers
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			String url = "http://127.0.0.1:" + server.getLocalPort() + "/ca.crl";
			assertTimeoutPreemptively(Duration.ofSeconds(30),
					() -> assertThrows(IOException.class, () -> new RemoteAccessorHTTP().download(url)));
		}
	}
}
