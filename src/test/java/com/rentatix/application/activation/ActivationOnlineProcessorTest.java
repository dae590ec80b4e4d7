package com.rentatix.application.activation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.obvara.biz.ws.server.onlineactivation.OnlineActivationException;
import de.obvara.tools.functor.Args;

import standin.activation.ActivationServer;

/**
 * Job 19: the activation wizard's online processor (012) asks the activation service; the
 * service refuses, so the processor fails with the service's error and no licence is imported.
 */
class ActivationOnlineProcessorTest {

	@Test
	void refusedActivationFailsTheProcessor() throws Exception {
		ActivationServer server = ActivationServer.start(0);
		try {
			ActivationOnlineProcessor processor = (ActivationOnlineProcessor) new ActivationOnlineProcessorFactory()
					.createInstance(Args.createNamed(ActivationProcessor.ARG_PRODUCTKEY,
							"AAAA-BBBB-CCCC-DDDD", ActivationProcessor.ARG_EMAIL, "a@example.org",
							ActivationOnlineProcessor.ARG_SERVICEADDRESS, server.getUrl()));
			assertEquals(server.getUrl(), processor.getServiceAddress());
			processor.start();
			assertTrue(processor.isFailed());
			assertFalse(processor.isOk());
			assertTrue(processor.getException() instanceof OnlineActivationException,
					String.valueOf(processor.getException()));
			assertEquals(ActivationServer.ERROR_PRODUCT_KEY_INVALID,
					((OnlineActivationException) processor.getException()).getFaultInfo()
							.getErrorCode());
			assertEquals(1, server.getRefusals());
		} finally {
			server.stop();
		}
	}
}
