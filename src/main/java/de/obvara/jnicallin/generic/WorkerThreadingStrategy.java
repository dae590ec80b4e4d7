package de.obvara.jnicallin.generic;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implement a {@link IThreadingStrategy} that executes all native calls on a
 * single worker thread.
 * 
 */
public class WorkerThreadingStrategy extends AbstractThreadingStrategy {

	/**
	 * A single thread serializes every native call in submission order. The thread is never shut
	 * down here.
	 */
	final private ExecutorService executorService = Executors
			.newSingleThreadExecutor();

	public WorkerThreadingStrategy() {
		super();
	}

	@Override
	protected ExecutorService selectExecutorService(String functionName,
			Object[] args) {
		return executorService;

	}

}
