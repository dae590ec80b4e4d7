/*
 * Starts a local activation server, points the activation preferences at it through a preferences
 * file in the temporary directory, and builds an online processor from its factory with a product
 * key and an e-mail address. The server refuses, so the test checks that the processor ends failed
 * with an OnlineActivationException carrying the server's invalid-key error code, and that the
 * server counted exactly one refusal.
 */
package com.rentatix.application.activation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.obvara.biz.ws.server.onlineactivation.OnlineActivationException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.preferences.PreferencesFactory;

import standin.activation.ActivationServer;

/**
 * The activation wizard's online processor asks the activation service the
 * preference "activation/serviceAddress" names; the service refuses, so the processor fails with
 * the service's error and no licence is imported.
 */
class ActivationOnlineProcessorTest {

	@Test
	void refusedActivationFailsTheProcessor(@TempDir Path dir) throws Exception {
		ActivationServer server = ActivationServer.start(0);
		// A preferences file in the temporary directory receives the service address written
		// below, instead of the real user preferences.
		PreferencesFactory.set(new PreferencesFactory(dir.resolve("preferences.xml").toFile()));
		try {
			ActivationEnvironment.get().getPreferences().put(ActivationOnlineProcessor.ARG_SERVICEADDRESS,
					server.getUrl());
			// The factory has to pick up the address from the preference set just above, which the
			// next assertion checks. The product key and e-mail address travel as named args.
			ActivationOnlineProcessor processor = (ActivationOnlineProcessor) new ActivationOnlineProcessorFactory()
					.createInstance(Args.createNamed(ActivationProcessor.ARG_PRODUCTKEY,
							"AAAA-BBBB-CCCC-DDDD", ActivationProcessor.ARG_EMAIL, "a@example.org"));
			assertEquals(server.getUrl(), processor.getServiceAddress());
			processor.start();
			assertTrue(processor.isFailed());
			assertFalse(processor.isOk());
			assertTrue(processor.getException() instanceof OnlineActivationException,
					String.valueOf(processor.getException()));
			assertEquals(ActivationServer.ERROR_PRODUCT_KEY_INVALID,
					((OnlineActivationException) processor.getException()).getFaultInfo()
							.getErrorCode());
			// A single refusal shows the processor asked the service exactly once.
			assertEquals(1, server.getRefusals());
		} finally {
			server.stop();
		}
	}
}
