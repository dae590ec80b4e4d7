package standin.activation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.biz.ws.server.onlineactivation.OnlineActivation;
import de.obvara.biz.ws.server.onlineactivation.OnlineActivationException;
import de.obvara.web.service.common.Args;

import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.junit.jupiter.api.Test;

/**
 * The activation client gets the service's refusal (invalid product key), never a licence.
 */
class ActivationServerTest {

	@Test
	void refusesActivation() throws Exception {
		// The URL is read back from the server, so the test never builds it from the port it
		// passed.
		ActivationServer server = ActivationServer.start(0);
		try {
			JaxWsProxyFactoryBean bean = new JaxWsProxyFactoryBean();
			bean.setServiceClass(OnlineActivation.class);
			bean.setAddress(server.getUrl());
			OnlineActivation activation = (OnlineActivation) bean.create();
			// JAX-WS delivers the service's fault as this checked exception, and the error code
			// sits in its fault info.
			OnlineActivationException e = assertThrows(OnlineActivationException.class,
					() -> activation.activate("AAAA-BBBB-CCCC-DDDD", new Args()));
			assertEquals(ActivationServer.ERROR_PRODUCT_KEY_INVALID, e.getFaultInfo().getErrorCode());
			// Exactly one refusal is counted, so the call reached this server once.
			assertEquals(1, server.getRefusals());
		} finally {
			// This runs in finally, so a failed assertion still releases the server.
			server.stop();
		}
	}
}
