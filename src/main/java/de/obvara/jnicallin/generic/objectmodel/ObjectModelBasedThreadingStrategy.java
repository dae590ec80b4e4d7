/*
 * Picks the executor for each call to a server object. Methods whose looked-up description carries
 * the gui modifier run on the SWT display through an async executor, and all others run on one
 * worker thread created with the strategy. The display executor is built lazily on the first gui
 * call, so no display is needed when the strategy is constructed. Any lookup failure, including a
 * null server, falls back to the worker.
 */
package de.obvara.jnicallin.generic.objectmodel;

import de.obvara.jnicallin.generic.AbstractThreadingStrategy;
import de.obvara.swt.context.DisplayProvider;
import de.obvara.swt.executor.DisplayAsyncExecutorService;
import de.obvara.tools.objectmodel.ObjectModelTools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ObjectModelBasedThreadingStrategy extends AbstractThreadingStrategy {

	/**
	 * the tag for the method modifier executing on the gui thread.
	 * 
	 */
	public static final String MODIFIER_GUI = "gui";

	/**
	 * Single thread, so worker calls run one at a time in submit order; only shutdown stops it.
	 */
	private final ExecutorService executorWorker;

	private ExecutorService executorDisplay;

	private Object server;

	public ObjectModelBasedThreadingStrategy() {
		super();
		this.executorWorker = Executors.newSingleThreadExecutor();
	}

	public ObjectModelBasedThreadingStrategy(Object server) {
		super();
		this.executorWorker = Executors.newSingleThreadExecutor();
		this.server = server;
	}

	protected synchronized ExecutorService getExecutorDisplay() {
		if (executorDisplay == null) {
			executorDisplay = new DisplayAsyncExecutorService(DisplayProvider.get().getDisplay());
		}
		return executorDisplay;
	}

	protected ExecutorService getExecutorWorker() {
		return executorWorker;
	}

	public Object getServer() {
		return server;
	}

	@Override
	protected ExecutorService selectExecutorService(String methodName, Object[] args) {
		try {
			if (ObjectModelTools.lookupMethod(getServer().getClass(), methodName).hasModifier(MODIFIER_GUI)) {
				return getExecutorDisplay();
			}
			return getExecutorWorker();
		} catch (Exception e) {
			return getExecutorWorker();
		}
	}

	public void setServer(Object server) {
		this.server = server;
	}

	/**
	 * End the worker thread (calls submitted before still run).
	 */
	public void shutdown() {
		executorWorker.shutdown();
	}

}
