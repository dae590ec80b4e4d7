/*
 * Runs two anonymous processors through start() and checks their end state right after it returns,
 * so the test relies on the run being over by then. One processor sets a result and calls ok();
 * the other throws from basicRun. A watchdog subclass and an OkEvent listener both append to one
 * shared list, so the asserted list also fixes their order: the result event comes before the stop
 * notification.
 */
package de.obvara.processor.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.event.OkEvent;
import de.obvara.tools.factory.Outlet;

/**
 * Processors (printers, importers, signers) report their result with an OkEvent and are stopped
 * when their work ends; a failure is kept, and watchdogs see processors start and stop.
 */
class CommonProcessorTest {

	@Test
	void workEndsWithResultOrFailure() {
		// Shared by the watchdog and the listener; the order of its entries records which
		// notification came first.
		List<Object> events = new ArrayList<>();
		// Created before any processor starts so that it sees their stops; only processorStopped
		// is overridden.
		ProcessorWatchdog watchdog = new ProcessorWatchdog(Outlet.get(), true) {
			@Override
			@SuppressWarnings("rawtypes")
			protected void processorStopped(IProcessor processor) {
				events.add("stopped");
			}
		};
		CommonProcessor ok = new CommonProcessor(null) {
			@Override
			protected void basicRun() {
				// The result is set before ok(), and the listener reads it back from the OkEvent,
				// giving "done".
				setResult("done");
				ok();
			}
		};
		ok.addNotificationListener(OkEvent.ID, (OkEvent event) -> events.add(event.getResult()));
		ok.start();
		assertTrue(ok.isOk());
		assertFalse(ok.isStarted());
		assertEquals(List.of("done", "stopped"), events);

		CommonProcessor failing = new CommonProcessor(null) {
			@Override
			protected void basicRun() throws Exception {
				// The exception does not leave start(): the test expects it to be kept, with the
				// processor marked failed and no longer started.
				throw new IllegalStateException("broken");
			}
		};
		failing.start();
		assertTrue(failing.isFailed());
		assertNotNull(failing.getException());
		assertFalse(failing.isStarted());
		// Stopped only after both processors have run, so it was active for both.
		watchdog.stop();
	}
}
