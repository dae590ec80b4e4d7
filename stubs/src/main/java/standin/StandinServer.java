// Stand-in base for the remote servers the program talks to (TSA, OCSP/CRL, remote signers, activation), run locally on 127.0.0.1.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small HTTP server on the loopback address (JDK {@link HttpServer}); port 0 picks a free port.
 * Subclasses register their handlers and call {@link #startServer()}.
 */
public abstract class StandinServer {

	private final HttpServer server;

	private final ExecutorService executor;

	protected StandinServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, getClass().getSimpleName());
			thread.setDaemon(true);
			return thread;
		});
		server.setExecutor(executor);
	}

	/**
	 * Registers the handler for the path prefix; an exception it throws is answered with 500.
	 */
	protected void handle(String path, HttpHandler handler) {
		server.createContext(path, exchange -> {
			try {
				handler.handle(exchange);
			} catch (Exception e) {
				byte[] message = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
				try {
					send(exchange, 500, "text/plain; charset=utf-8", message);
				} catch (IOException | RuntimeException ignored) {
					// response already started
				}
			} finally {
				exchange.close();
			}
		});
	}

	protected void startServer() {
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * "http://127.0.0.1:port" (no trailing slash).
	 */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static byte[] readBody(HttpExchange exchange) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}

	public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		if (contentType != null) {
			exchange.getResponseHeaders().set("Content-Type", contentType);
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	public static void redirect(HttpExchange exchange, String location) throws IOException {
		exchange.getResponseHeaders().set("Location", location);
		exchange.sendResponseHeaders(302, -1);
	}
}
