// Stand-in for the online licence activation web service (SOAP, OnlineActivation.activate); it always refuses and never issues a licence.
package standin.activation;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandinServer;

/**
 * A local activation service that refuses every request: each SOAP 1.1 call is answered with a
 * Server fault whose detail is the service's {@code OnlineActivationFault} carrying
 * {@link #ERROR_PRODUCT_KEY_INVALID}, which the activation client reports as an invalid product
 * key. No licence is ever produced.
 */
public class ActivationServer extends StandinServer {

	public static final String NAMESPACE = "http://onlineactivation.server.ws.biz.obvara.de/";

	/**
	 * The fault code for "product key invalid".
	 */
	public static final int ERROR_PRODUCT_KEY_INVALID = 16777217;

	public static final String MESSAGE = "product key invalid";

	public static ActivationServer start(int port) throws IOException {
		ActivationServer server = new ActivationServer(port);
		server.startServer();
		return server;
	}

	private final AtomicInteger refusals = new AtomicInteger();

	protected ActivationServer(int port) throws IOException {
		super(port);
		handle("/", exchange -> {
			readBody(exchange);
			if (!"POST".equals(exchange.getRequestMethod())) {
				send(exchange, 405, "text/plain", new byte[0]);
				return;
			}
			refusals.incrementAndGet();
			send(exchange, 500, "text/xml; charset=utf-8", fault().getBytes(StandardCharsets.UTF_8));
		});
	}

	private static String fault() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
				+ "<faultcode>soap:Server</faultcode><faultstring>" + MESSAGE + "</faultstring><detail>"
				+ "<ns2:OnlineActivationFault xmlns:ns2=\"" + NAMESPACE + "\"><errorCode>" + ERROR_PRODUCT_KEY_INVALID
				+ "</errorCode><message>" + MESSAGE + "</message></ns2:OnlineActivationFault>"
				+ "</detail></soap:Fault></soap:Body></soap:Envelope>";
	}

	/**
	 * How many activation requests were refused.
	 */
	public int getRefusals() {
		return refusals.get();
	}

	/**
	 * The address for the activation processor's "serviceAddress" argument.
	 */
	public String getUrl() {
		return getBaseUrl() + "/webservice/license/OnlineActivation";
	}
}
