package com.rentatix.uls.kernel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.claptz.InstrumentRegistry;
import de.obvara.fsm.kernel.FSMListener;
import de.obvara.uls.http.HttpListener;
import de.obvara.uls.mail.MailListener;
import de.obvara.uls.p9100.kernel.P9100Listener;
import de.obvara.uls.tcp.basic.RFC3161ProtocolHandler;
import de.obvara.uls.tcp.basic.TCPListener;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * The class path instruments declare the ULS servlet containers (job 22) under the extension
 * point the launcher reads; none starts by itself, and a started HTTP container answers.
 */
class ULSContainersDeclaredTest {

	private static Object listener(String id) {
		ULSServletContainerHolder holder = ULSLauncher.get().getServletContainerHolder(id);
		assertNotNull(holder, id);
		assertFalse(holder.isAutoStart(), id);
		return holder.getServletContainer().getListener();
	}

	@Test
	void containersDeclaredAndHttpAnswers() throws Exception {
		InstrumentRegistry previous = InstrumentRegistry.get();
		InstrumentRegistry registry = new InstrumentRegistry();
		registry.setStrictLoading(false);
		registry.load(getClass().getClassLoader(), Collections.emptyList());
		InstrumentRegistry.set(registry);
		try {
			ULSLauncher.get().start();
			assertTrue(ULSLauncher.get().getServletContainerHolders().size() >= 6);
			assertTrue(listener("uls.http") instanceof HttpListener);
			assertTrue(listener("uls.hotfolder") instanceof FSMListener);
			assertTrue(listener("uls.mailbox") instanceof MailListener);
			assertTrue(listener("uls.tcp") instanceof TCPListener);
			assertTrue(listener("uls.p9100") instanceof P9100Listener);
			assertTrue(((TCPListener) listener("uls.tsp")).getProtocolHandler() instanceof RFC3161ProtocolHandler);

			ULSServletContainerHolder http = ULSLauncher.get().getServletContainerHolder("uls.http");
			http.start();
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8089/none/")
						.openConnection();
				assertEquals(404, connection.getResponseCode());
			} finally {
				http.stop();
			}
			assertFalse(http.isStarted());
		} finally {
			ULSLauncher.get().stop();
			InstrumentRegistry.set(previous);
		}
	}
}
