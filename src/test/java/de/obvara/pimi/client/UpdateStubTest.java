/*
 * Checks ArtifactVersion ordering and parsing. It also runs UpdateStub against a JDK HttpServer
 * bound to the loopback address on a free port. The server handler records the posted request body
 * and answers with a fixed JSON list holding one update. After the server stops, a stub pointed at
 * the same port must fail with PimiException.
 */
package de.obvara.pimi.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import de.obvara.pimi.model.Artifact;
import de.obvara.pimi.model.ArtifactVersion;
import de.obvara.pimi.model.PimiException;
import de.obvara.pimi.model.UpdateArtifact;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/**
 * The update check posts the installed artifacts to the PIMI service and reads back the
 * updates; versions order by local number, then patch.
 */
class UpdateStubTest {

	@Test
	void versionOrderRule() throws Exception {
		ArtifactVersion v3 = ArtifactVersion.parse("3");
		// The patched versions have three parts, while the two-part "3.a" is rejected below.
		ArtifactVersion v3a2 = ArtifactVersion.parse("3.a.2");
		ArtifactVersion v3a10 = ArtifactVersion.parse("3.a.10");
		ArtifactVersion v4 = ArtifactVersion.parse("4");
		assertTrue(v3.compareTo(v3a2) < 0, "unpatched before patched");
		// 3.a.10 sorts after 3.a.2, so the last part is compared as a number, not as text.
		assertTrue(v3a2.compareTo(v3a10) < 0, "nested versions compare numerically");
		assertTrue(v3a10.compareTo(v4) < 0);
		assertEquals("3.a.10", v3a10.toString());
		assertThrows(PimiException.class, () -> ArtifactVersion.parse("3.a"));
	}

	@Test
	void getUpdatesAgainstLocalServer() throws Exception {
		AtomicReference<String> posted = new AtomicReference<>();
		// Port 0 lets the system pick a free port, read back later with getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/pimi/v1/updates", ex -> {
			posted.set(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] body = "[{\"artifact\":{\"id\":\"stage\",\"version\":\"2.p.1\",\"properties\":{\"name\":\"Stage\"}}}]"
					.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", "application/json");
			// The content length is declared up front, so exactly body.length bytes must follow.
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			// The stub gets only the base URL; the request reaches the /pimi/v1/updates context
			// registered above.
			UpdateStub stub = new UpdateStub("http://127.0.0.1:" + server.getAddress().getPort());
			List<UpdateArtifact> updates = stub.getUpdates(Collections.singletonList(new Artifact("stage", "1")));
			// The request body is checked only for the id and the version as quoted JSON strings.
			assertTrue(posted.get().contains("\"stage\"") && posted.get().contains("\"1\""), posted.get());
			assertEquals(1, updates.size());
			UpdateArtifact u = updates.get(0);
			assertEquals("stage", u.getId());
			assertEquals("Stage", u.getArtifact().getProperty("name"));
			// The reply version 2.p.1 must sort after the installed version 1.
			assertTrue(u.getVersion().compareTo(ArtifactVersion.parse("1")) > 0);
		} finally {
			server.stop(0);
		}
		// a server that is gone surfaces as the one checked PIMI failure
		UpdateStub gone = new UpdateStub("http://127.0.0.1:" + server.getAddress().getPort());
		// Nothing listens on the port after stop, so the connection fails.
		assertThrows(PimiException.class, () -> gone.getUpdates(Collections.emptyList()));
	}
}
