package de.obvara.jnicallin.generic;

import de.obvara.jnicallin.CommonApplicationContext;
import de.obvara.jnicallin.JniCallinException;
import de.obvara.tools.dom.ElementElementAdapter;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.w3c.dom.Element;

/**
 * Combines three optional strategies: invocation, threading and wait-result. Each one is created
 * from configuration in basicInit.
 */
abstract public class GenericCallContext extends CommonApplicationContext {

	/**
	 * A strategy used to wait for the result of a submitted invocation
	 * <p>
	 */

	public static final String INIT_ATTR_WAIT_RESULT_STRATEGY = "waitResultStrategy";

	/**
	 * A strategy used to submit the invocation for execution on another thread
	 * <p>
	 */
	public static final String INIT_ATTR_THREADING_STRATEGY = "threadingStrategy";

	/**
	 * A strategy used to do low level native calls
	 * <p>
	 */
	public static final String INIT_ATTR_INVOCATION_STRATEGY = "invocationStrategy";

	private final static ILogger Log = PACKAGE.Log;

	private IInvocationStrategy invocationStrategy;

	private IThreadingStrategy threadingStrategy;

	private IWaitResultStrategy waitResultStrategy;

	/**
	 * Every outcome is reported to the callback at most once on each path. A failure inside
	 * onFinished on success is logged and ignored, so it never turns a success into a failure.
	 */
	protected Object basicCallArgs(final IInvocationStrategy invocationStrategy, final String functionName,
			final Object[] args, IResultCallback callback) throws GenericCallException {
		try {
			Object result = invocationStrategy.callArgs(functionName, args);
			if (callback != null) {
				try {
					callback.onFinished(result);
				} catch (Throwable t) {
					Log.log(Level.SEVERE, getLogPrefix() + " error in onFinished callback", t);
				}
			}
			return result;
		} catch (Throwable t) {
			try {
				Object result = handleException(t);
				if (callback != null) {
					callback.onFinished(result);
				}
				return result;
			} catch (GenericCallException e) {
				if (callback != null) {
					callback.onFailed(e);
				}
				throw e;
			}
		}
	}

	@Override
	protected void basicInit() throws JniCallinException {
		super.basicInit();
		invocationStrategy = createInvocationStrategy();
		threadingStrategy = createThreadingStrategy();
		waitResultStrategy = createWaitResultStrategy();
		if (invocationStrategy != null) {
			invocationStrategy.init(this);
			Log.log(Level.INFO, "invocation strategy is " + invocationStrategy);
		} else {
			Log.log(Level.INFO, "invocation strategy is empty");
		}
		if (threadingStrategy != null) {
			threadingStrategy.init(this);
			Log.log(Level.INFO, "threading strategy is " + threadingStrategy);
		} else {
			Log.log(Level.INFO, "threading strategy is empty");
		}
		if (waitResultStrategy != null) {
			waitResultStrategy.init(this);
			Log.log(Level.INFO, "wait result strategy is " + waitResultStrategy);
		} else {
			Log.log(Level.INFO, "wait result strategy is empty");
		}
	}

	/**
	 * Call a native function.
	 * 
	 * This method will not return until the result is available.
	 * 
	 * @param functionName
	 *            The functionName to invoke
	 * @param args
	 *            The data required for the native call.
	 * @return The native function result
	 * @throws GenericCallException
	 *             When the function call fails
	 */
	public final Object callArgs(final String functionName, final Object[] args) throws GenericCallException,
			JniCallinException {
		// Initializes lazily before the strategy fields are read, since they stay null until
		// basicInit runs.
		initAcquire();
		Object result = null;
		if (threadingStrategy == null) {
			// call synchronously
			Log.debug("synch callArgs '{}' synchronous call", functionName);
			result = basicCallArgs(invocationStrategy, functionName, args, null);
		} else {
			Log.debug("synch callArgs '{}' submit call", functionName);
			Callable callable = createCallable(functionName, args, null);
			Future<Object> future = threadingStrategy.submit(callable, functionName, args);
			// With no wait-result strategy the call is still submitted, but this method returns
			// null without waiting.
			if (waitResultStrategy != null) {
				try {
					result = waitResultStrategy.get(future);
				} catch (ExecutionException e) {
					// Unwraps the worker's failure so the caller gets the GenericCallException
					// that the invocation threw, not the executor wrapper.
					throw (GenericCallException) ExceptionTools.createTypedFromChain(e.getCause(),
							GenericCallException.class);
				} catch (Exception t) {
					result = handleException(t);
				}
			}
		}
		Log.debug("synch callArgs '{}' finished", functionName);
		return result;
	}

	/**
	 * Call a native function.
	 * 
	 * This method will return as soon as the native call is initiated. The
	 * result will be delivered via the {@link IResultCallback}.
	 * 
	 * @param functionName
	 *            The functionName to evoke.
	 * @param args
	 *            The data required for the native call.
	 * @param callback
	 *            The callback used to communicate the result
	 * @throws JniCallinException
	 *             When the initialization fails.
	 */
	public final void callArgs(final String functionName, final Object[] args, IResultCallback callback)
			throws JniCallinException {
		initAcquire();
		if (threadingStrategy == null) {
			// call synchronously
			Log.debug("async callArgs '{}' no threading", functionName);
			try {
				basicCallArgs(invocationStrategy, functionName, args, callback);
			} catch (Throwable t) {
				// failures are already reported to the callback
			}
		} else {
			Log.debug("async callArgs '{}' submit call", functionName);
			Callable callable = createCallable(functionName, args, callback);
			// The Future is dropped, so the callback is the only channel for the result.
			threadingStrategy.submit(callable, functionName, args);
		}
		Log.debug("async callArgs '{}' finished", functionName);
	}

	/**
	 * Wrap the invocation of the native function in a {@link Callable}.
	 * 
	 * @param functionName
	 * @param args
	 * @param callback
	 * @return
	 */
	protected Callable<Object> createCallable(final String functionName, final Object[] args,
			final IResultCallback callback) {
		return new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				Log.debug("callable '{}' begin work", functionName);
				try {
					return basicCallArgs(invocationStrategy, functionName, args, callback);
				} finally {
					Log.debug("callable '{}' finished work", functionName);
				}
			}
		};
	}

	protected IInvocationStrategy createDefaultInvocationStrategy() throws JniCallinException {
		return new FailInvocationStrategy();
	}

	protected IThreadingStrategy createDefaultThreadingStrategy() throws JniCallinException {
		return null;
	}

	protected IWaitResultStrategy createDefaultWaitResultStrategy() throws JniCallinException {
		return new BlockWaitResultStrategy();
	}

	/**
	 * A missing attribute selects the default strategy. An empty attribute explicitly selects
	 * none, and any other value creates the configured class from the init element.
	 */
	protected IInvocationStrategy createInvocationStrategy() throws JniCallinException {
		String definition = getConfigurationInitAttribute(getExecutionParameters(), INIT_ATTR_INVOCATION_STRATEGY);
		if (definition == null) {
			return createDefaultInvocationStrategy();
		}
		if (definition.length() == 0) {
			return null;
		}
		Element dom = getConfigurationInit(getExecutionParameters());
		try {
			return (IInvocationStrategy) ElementTools.createObject(new ElementElementAdapter(dom),
					INIT_ATTR_INVOCATION_STRATEGY, IInvocationStrategy.class, this, Args.create());
		} catch (ObjectCreationException e) {
			throw new JniCallinException(e);
		}

	}

	/**
	 * Same rules as createInvocationStrategy. The default here is null, so calls run on the
	 * caller's thread unless threading is configured.
	 */
	protected IThreadingStrategy createThreadingStrategy() throws JniCallinException {
		String definition = getConfigurationInitAttribute(getExecutionParameters(), INIT_ATTR_THREADING_STRATEGY);
		if (definition == null) {
			return createDefaultThreadingStrategy();
		}
		if (definition.length() == 0) {
			return null;
		}
		Element dom = getConfigurationInit(getExecutionParameters());
		try {
			return (IThreadingStrategy) ElementTools.createObject(new ElementElementAdapter(dom),
					INIT_ATTR_THREADING_STRATEGY, IThreadingStrategy.class, this, Args.create());
		} catch (ObjectCreationException e) {
			throw new JniCallinException(e);
		}
	}

	/**
	 * Same rules as createInvocationStrategy. The default blocks until the result is available.
	 */
	protected IWaitResultStrategy createWaitResultStrategy() throws JniCallinException {
		String definition = getConfigurationInitAttribute(getExecutionParameters(), INIT_ATTR_WAIT_RESULT_STRATEGY);
		if (definition == null) {
			return createDefaultWaitResultStrategy();
		}
		if (definition.length() == 0) {
			return null;
		}
		Element dom = getConfigurationInit(getExecutionParameters());
		try {
			return (IWaitResultStrategy) ElementTools.createObject(new ElementElementAdapter(dom),
					INIT_ATTR_WAIT_RESULT_STRATEGY, IWaitResultStrategy.class, this, Args.create());
		} catch (ObjectCreationException e) {
			throw new JniCallinException(e);
		}
	}

	/**
	 * @return the invocationStrategy
	 */
	protected IInvocationStrategy getInvocationStrategy() {
		return invocationStrategy;
	}

	/**
	 * @return the threadingStrategy
	 */
	protected IThreadingStrategy getThreadingStrategy() {
		return threadingStrategy;
	}

	/**
	 * @return the waitResultStrategy
	 */
	protected IWaitResultStrategy getWaitResultStrategy() {
		return waitResultStrategy;
	}

	/**
	 * Never returns normally. Each branch logs and throws, so every failure reaches the caller as
	 * a GenericCallException.
	 */
	protected Object handleException(Throwable t) throws GenericCallException {
		if (t instanceof GenericCallException) {
			Log.log(Level.SEVERE, getLogPrefix() + " invocation exception", t);
			throw (GenericCallException) t;
		} else if (t instanceof ExecutionException) {
			Log.log(Level.SEVERE, getLogPrefix() + " invocation exception", t);
			throw (GenericCallException) ExceptionTools.createTypedFromChain(t.getCause(),
					GenericCallException.class);
		} else if (t instanceof InterruptedException) {
			Log.log(Level.SEVERE, getLogPrefix() + " interrupted invocation exception", t);
			throw new GenericCallException(t);
		} else {
			Log.log(Level.SEVERE, getLogPrefix() + " unexpected exception", t);
			throw new GenericCallException(t);
		}
	}

	/**
	 * @param invocationStrategy
	 *            the invocationStrategy to set
	 */
	protected void setInvocationStrategy(IInvocationStrategy invocationStrategy) {
		this.invocationStrategy = invocationStrategy;
	}

	/**
	 * @param threadingStrategy
	 *            the threadingStrategy to set
	 */
	protected void setThreadingStrategy(IThreadingStrategy threadingStrategy) {
		this.threadingStrategy = threadingStrategy;
	}

	/**
	 * @param waitResultStrategy
	 *            the waitResultStrategy to set
	 */
	protected void setWaitResultStrategy(IWaitResultStrategy waitResultStrategy) {
		this.waitResultStrategy = waitResultStrategy;
	}
}
