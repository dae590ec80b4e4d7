/*
 * Parses a configuration string, reads the attributes and args of its init element, then counts
 * basicInit calls over init, activate and initAcquire. A second test runs an SWT display on its
 * own thread and waits from another thread for a task that display runs.
 */
package de.obvara.jnicallin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import de.obvara.jnicallin.generic.swt.SWTWaitResultStrategy;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

/**
 * A hosted context reads its settings from the "init" element of the host's
 * configuration (a missing attribute selects the default, an empty one none) and initializes
 * once.
 */
class CommonApplicationContextTest {

	@Test
	void initSettingsAndSingleInit() throws Exception {
		ExecutionParameters parameters = new ExecutionParameters();
		parameters.setConfigurationString("<config><context><init threadingStrategy=\"\" main=\"x.Y\">"
				+ "<arg>-a</arg><arg> b </arg></init></context></config>");
		// An attribute present but empty comes back as "", not null.
		assertEquals("", CommonApplicationContext.getConfigurationInitAttribute(parameters, "threadingStrategy"));
		assertEquals("x.Y", CommonApplicationContext.getConfigurationInitAttribute(parameters, "main"));
		// An attribute that is absent comes back as null.
		assertNull(CommonApplicationContext.getConfigurationInitAttribute(parameters, "invocationStrategy"));
		// Each arg is trimmed: " b " becomes "b".
		assertArrayEquals(new String[] { "-a", "b" }, CommonApplicationContext.getConfigurationInitArgs(parameters));

		// A one-element array serves as a counter that the anonymous class can change.
		int[] inits = new int[1];
		CommonApplicationContext context = new CommonApplicationContext() {
			@Override
			protected void basicInit() throws JniCallinException {
				inits[0]++;
			}
		};
		context.init(parameters, getClass().getClassLoader());
		context.activate();
		context.initAcquire();
		// Of the three calls, only one may run basicInit.
		assertEquals(1, inits[0]);
	}

	@Test
	void swtWaitFromOtherThreadGetsResultOfDisplayThread() throws Exception {
		CompletableFuture<Display> ready = new CompletableFuture<>();
		Thread ui = new Thread(() -> {
			// The display belongs to the thread that creates it, so this thread runs its event
			// loop until it is disposed.
			Display display = new Display();
			ready.complete(display);
			while (!display.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		});
		ui.start();
		// Blocks until the display exists.
		Display display = ready.get();
		try {
			// the call runs on the display thread; the caller waits on its own, non-UI thread
			FutureTask<Object> call = new FutureTask<>(() -> "done");
			display.asyncExec(call);
			// Fails instead of hanging if the wait never ends.
			assertEquals("done", assertTimeoutPreemptively(Duration.ofSeconds(30),
					() -> new SWTWaitResultStrategy().get(call)));
		} finally {
			// Dispose runs on the display thread, which ends its loop so that join returns.
			display.asyncExec(display::dispose);
			ui.join();
		}
	}

}
