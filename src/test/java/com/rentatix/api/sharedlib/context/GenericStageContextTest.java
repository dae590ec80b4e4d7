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

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 30 (JNI): calls the shared-library context as its native side does: init with the host's
 * configuration, launch the stage (headless, as any call-in context), call a function by name
 * (counted against the licence, so refused here) and shut down.
 */
class GenericStageContextTest {

	@Test
	void nativeSideLaunchesCallsAndShutsDown(@TempDir Path dir) throws Exception {
		ExecutionParameters parameters = new ExecutionParameters();
		parameters.setConfigurationString("<config><context><init displayProvider=\"\" profileDir=\"" + dir
				+ "\" tempDir=\"" + dir + "\"/></context></config>");
		GenericStageContext context = new GenericStageContext();
		context.init(parameters, getClass().getClassLoader());
		context.activate();
		assertEquals(0, context.launch(""));
		try {
			assertNotNull(Stage.get());
			assertTrue(Stage.get().isHeadless());
			assertEquals(GenericStageContext.DEFAULT_OBJECTID, context.getGenericAPI().getId());
			GenericCallException refused = assertThrows(GenericCallException.class,
					() -> context.callArgs("hello", new Object[] { "jni" }));
			Throwable cause = refused;
			while (cause.getCause() != null) {
				cause = cause.getCause();
			}
			assertTrue(cause instanceof LicenseException, String.valueOf(cause));
		} finally {
			context.shutdown();
		}
		assertNull(Stage.get());
	}

}
