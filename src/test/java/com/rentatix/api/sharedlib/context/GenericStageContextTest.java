package com.rentatix.api.sharedlib.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.claptz.stage.main.Stage;

import de.obvara.jnicallin.ExecutionParameters;
import de.obvara.jnicallin.generic.GenericCallException;
import de.obvara.tools.license.LicenseException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Calls the shared-library context (JNI) as its native side does: init with the host's
 * configuration, launch the stage (headless, as any call-in context), call a declared "_On" method
 * and a function counted against the licence (refused here) by name, and shut down.
 */
class GenericStageContextTest {

	/**
	 * Snapshot of the live non-daemon threads, which are the ones that keep a JVM from ending.
	 */
	private static Set<Thread> nonDaemonThreads() {
		Set<Thread> threads = new HashSet<>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.isAlive() && !thread.isDaemon()) {
				threads.add(thread);
			}
		}
		return threads;
	}

	@Test
	void nativeSideLaunchesCallsAndShutsDown(@TempDir Path dir) throws Exception {
		// the API's method, declared by the user instrument of the configured profile
		Path user = Files.createDirectories(dir.resolve("instruments/de.obvara.claptz.user"));
		Files.writeString(user.resolve("instrument.xml"), "<instrument id='de.obvara.claptz.user'>"
				+ "<extension point='de.obvara.claptz.beans'><object class='com.rentatix.api.GenericAPI' id='SharedLib'>"
				+ "<method name='_OnHello'>'hello ' + args.get(0)</method></object></extension></instrument>");
		// Taken before init, so any thread the context starts shows up as new when compared after
		// shutdown.
		Set<Thread> before = nonDaemonThreads();
		ExecutionParameters parameters = new ExecutionParameters();
		parameters.setConfigurationString("<config><context><init displayProvider=\"\" profileDir=\"" + dir
				+ "\" tempDir=\"" + dir + "\"/></context></config>");
		GenericStageContext context = new GenericStageContext();
		context.init(parameters, getClass().getClassLoader());
		context.activate();
		// launch reports success as 0.
		assertEquals(0, context.launch(""));
		try {
			assertNotNull(Stage.get());
			assertTrue(Stage.get().isHeadless());
			assertEquals(GenericStageContext.DEFAULT_OBJECTID, context.getGenericAPI().getId());
			// Arguments go positionally, which is why the declared method reads args.get(0).
			assertEquals("hello jni", context.callArgs("_OnHello", new Object[] { "jni" }));
			GenericCallException refused = assertThrows(GenericCallException.class,
					() -> context.callArgs("hello", new Object[] { "jni" }));
			// The licence refusal arrives wrapped, so the chain is walked to its root cause.
			Throwable cause = refused;
			while (cause.getCause() != null) {
				cause = cause.getCause();
			}
			assertTrue(cause instanceof LicenseException, String.valueOf(cause));
		} finally {
			// In finally, so the stage is shut down even when a call fails. Stage.get() is then
			// expected to be null.
			context.shutdown();
		}
		assertNull(Stage.get());
		// the worker threads end with the context, so a native host's VM can end
		for (int i = 0; i < 100 && !before.containsAll(nonDaemonThreads()); i++) {
			Thread.sleep(50);
		}
		assertTrue(before.containsAll(nonDaemonThreads()), String.valueOf(nonDaemonThreads()));
	}

}
