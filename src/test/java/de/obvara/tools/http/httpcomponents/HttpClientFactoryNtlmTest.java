/*
 * Runs a local HTTP server that challenges with NTLM and refuses every request. It then checks
 * that a client from HttpClientFactory, given NT credentials, answers with an NTLM type 1 message.
 * The first two assertions pin the test to a non-Windows host, where the native scheme provider
 * yields HttpClient's own NTLMScheme.
 */
package de.obvara.tools.http.httpcomponents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.impl.auth.NativeNTLMSchemeProvider;
import org.apache.http.impl.auth.WindowsConfiguration;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Off Windows the NTLM single sign-on configuration stays out and HttpClient's
 * own NTLM scheme answers an NTLM challenge; the native provider falls back to it as well.
 */
class HttpClientFactoryNtlmTest {

	@Test
	void nonWindowsClientAnswersNtlmChallengeWithHttpClientsOwnScheme() throws Exception {
		assertFalse(new WindowsConfiguration().isSupported());
		assertTrue(new NativeNTLMSchemeProvider().create(null) instanceof NTLMScheme);

		List<String> authorizations = new CopyOnWriteArrayList<>();
		// Port 0 picks a free port, and the real port is read back when building the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			// String.valueOf turns a missing header into "null", so the list keeps one entry per
			// request, in order.
			authorizations.add(String.valueOf(auth));
			if (auth == null) {
				// Only the unauthenticated request gets the challenge; later steps get a bare 401.
				exchange.getResponseHeaders().add("WWW-Authenticate", "NTLM");
			}
			// every step is refused: only the client's NTLM messages are of interest
			exchange.sendResponseHeaders(401, -1);
			exchange.close();
		});
		server.start();
		try {
			BasicCredentialsProvider credentials = new BasicCredentialsProvider();
			// AuthScope.ANY lets the credentials match the local server on its ephemeral port.
			credentials.setCredentials(AuthScope.ANY,
					new NTCredentials("user", "secret", "ws", "DOMAIN"));
			try (CloseableHttpClient client = HttpClientFactory.get()
					.createBuilder().setCredentialsProvider(credentials).build()) {
				HttpResponse response = client.execute(new HttpGet("http://127.0.0.1:"
						+ server.getAddress().getPort() + "/"));
				EntityUtils.consumeQuietly(response.getEntity());
				assertEquals(401, response.getStatusLine().getStatusCode());
			}
		} finally {
			server.stop(0);
		}
		// Entry 0 is the first, unauthenticated request; entry 1 is the client's reply to the
		// challenge.
		assertTrue(authorizations.size() >= 2, authorizations.toString());
		String type1 = authorizations.get(1);
		assertNotNull(type1);
		// "NTLMSSP\0" + message type 1, base64
		assertTrue(type1.startsWith("NTLM TlRMTVNTUAABAAAA"), type1);
	}
}
