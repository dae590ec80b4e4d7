/*
 * Routes every call to one executor that belongs to this instance and is created in the
 * constructor, ignoring the method name and arguments. Because that executor has a single thread,
 * calls run one after another in the order they were submitted.
 */
package de.obvara.jnicallin.generic.service;

import de.obvara.jnicallin.generic.AbstractThreadingStrategy;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A threading strategy that runs all calls on a single worker thread.
 */
public class ServiceThreadingStrategy extends AbstractThreadingStrategy {

	private final ExecutorService executorWorker;

	public ServiceThreadingStrategy() {
		super();
		this.executorWorker = Executors.newSingleThreadExecutor();
	}

	protected ExecutorService getExecutorWorker() {
		return executorWorker;
	}

	@Override
	protected ExecutorService selectExecutorService(String methodName,
			Object[] arguments) {
		return getExecutorWorker();
	}

}
