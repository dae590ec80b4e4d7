/*
 * The Task subclass either throws or returns "done" from compute, depending on its fail flag. The
 * test runs it failing, then calls reset and runs it again successfully.
 */
package de.obvara.tools.concurrent;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * A task counts as computed only when its last run's compute returned.
 */
class AbstractFutureTaskTest {

	static class Task extends AbstractFutureTask {
		boolean fail;

		@Override
		protected Object compute() throws Exception {
			if (fail) {
				throw new Exception("failed");
			}
			return "done";
		}
	}

	@Test
	void computedOnlyAfterSuccess() {
		Task task = new Task();
		task.fail = true;
		task.run();
		assertTrue(task.isFailed());
		assertFalse(task.isComputed());
		// reset is called before the second run so the task starts again from its first, failed
		// run's state.
		task.reset();
		task.fail = false;
		task.run();
		assertTrue(task.isComputed());
	}
}
