package de.obvara.uls.kernel;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.reporter.IReporter;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletException;

/**
 * This listener implementation implements functionality that is usually needed
 * by listener implementations.
 * 
 */
public abstract class ULSListener implements IListener, IStartStop,
		IElementConfigurable, IElementSerializable {
	private static ILogger Log = PACKAGE.Log;

	private IElement element;

	/**
	 * The dispatch queue used for dispatching events to the downstream
	 * processors.
	 */
	private ThreadPoolExecutor eventExecutor;

	private int poolSize = 1;

	private IStringEvaluator expressionEvaluator;

	private String serverName = null;

	private static int Counter = 0;

	/**
	 * Counter is a static, unsynchronized int, so labels built from it are distinct only while
	 * instances are created on one thread.
	 */
	private String label = "Listener-" + Counter++;

	private IHandler handler;

	private volatile boolean started = false;

	private IStringEvaluator templateEvaluator;

	/**
	 * The url prefix this listener provides
	 */
	private String uriPrefix = "";

	protected Object lock = new Object();

	private int retryCount = -1;

	/**
	 * The server name defaults to the local host name, or "localhost" when the host cannot be
	 * resolved.
	 */
	public ULSListener() {
		try {
			// default is -- hostname.
			final InetAddress address = java.net.InetAddress.getLocalHost();
			serverName = address.getHostName();
		} catch (final UnknownHostException e) {
			serverName = "localhost";
		}
	}

	/**
	 * Start this listener
	 */
	protected void basicStart() {
		synchronized (lock) {
			// The core and maximum pool size are equal and the queue is unbounded, so the pool
			// never grows past poolSize and execute only rejects once the executor is shut down.
			// The pool size is read here, so a change after start takes effect only on the next
			// start.
			eventExecutor = new ThreadPoolExecutor(getPoolSize(),
					getPoolSize(), 0L, TimeUnit.MILLISECONDS,
					new LinkedBlockingQueue(), ThreadTools
							.newThreadFactory(getLabel()));
		}
	}

	/**
	 * Called after the start of this listener. Default implementation does
	 * nothing.
	 */
	protected void basicStartPost() {
		// default: no op
	}

	/**
	 * Stop this listener
	 */
	protected void basicStop() {
		// Shutdown order: refuse new tasks, cancel what is still queued without interrupting, wait
		// up to 5 seconds, then interrupt whatever is still running. The executor field is always
		// cleared, even when waiting fails.
		synchronized (lock) {
			if (null != eventExecutor) {
				eventExecutor.shutdown();
				final BlockingQueue queue = eventExecutor.getQueue();
				Object task;
				// Queued entries that are Futures (tasks submitted through submit) are cancelled;
				// tasks passed to execute as plain Runnables are only removed from the queue.
				while ((task = queue.poll()) != null) {
					if (task instanceof Future) {
						((Future) task).cancel(false);
					}
				}
				try {

					// Await 5000 milliseconds before sending an "interrupt"
					if (!eventExecutor.awaitTermination(5000L,
							TimeUnit.MILLISECONDS)) {
						final List slowTasks = eventExecutor.shutdownNow();

						for (final Iterator iter = slowTasks.iterator();
						// Process unfinished tasks
						iter.hasNext();) {
							((Future) iter.next()).cancel(true);
						}
					}
				} catch (final Exception e) {
					// ignore any exception
				}
			}
			eventExecutor = null;
		}
	}

	/**
	 * Called after the stop of this listener. Default implementation does
	 * nothing.
	 */
	protected void basicStopPost() {
		// defualt: no op
	}

	/**
	 * @see IElementConfigurable#configure(IElement)
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
		// "uriPrefix" is read after "URIPrefix", so when both keys are present the lowercase one
		// wins.
		this.element = element;
		setUriPrefix(ElementTools.getPathString(element, "URIPrefix",
				getUriPrefix()));
		setUriPrefix(ElementTools.getPathString(element, "uriPrefix",
				getUriPrefix()));
		setPoolSize(ElementTools.getPathInt(element, "poolSize", getPoolSize()));
		setRetryCount(ElementTools.getPathInt(element, "retryCount",
				getRetryCount()));
	}

	/**
	 * The expression evaluator offering the local resolver under the name
	 * "container".
	 * 
	 * @return The new expression evaluator.
	 */
	protected MapResolver createExpressionEvaluator() {
		final MapResolver result = new MapResolver(true);
		result.put("container", createLocalResolver());
		return result;
	}

	/**
	 * The resolver providing the resolvers for various entities in the event
	 * source
	 */
	protected MapResolver createLocalResolver() {
		final MapResolver result = new MapResolver(true);
		// Names that the map does not hold fall through to evaluateLocal, so "container" lookups
		// resolve "id" from the handler.
		result.setExceptionResolver(new IStringEvaluator() {
			@Override
			public Object evaluate(String expression, IArgs args)
					throws EvaluationException {
				return evaluateLocal(expression, args);
			}
		});
		return result;
	}

	/**
	 * Create the template evaluator, combining the expression evaluator of
	 * this listener with the global expression evaluator.
	 */
	protected IStringEvaluator createTemplateEvaluator() {
		// The evaluator of this listener is consulted before the global one.
		return TaggedStringEvaluator.decorate(new IStringEvaluator[] {
				getExpressionEvaluator(), ExpressionEvaluator.get() });
	}

	/**
	 * Evaluate an expression in the context of this listener.
	 * 
	 * @param name
	 * @param args
	 * @return The value of the expression.
	 * @throws EvaluationException
	 */
	protected Object evaluateLocal(String name, IArgs args)
			throws EvaluationException {
		// Only "id" is known here; any other name throws, and a missing handler yields
		// "undefined".
		if ("id".equals(name)) {
			if (getHandler() == null) {
				return "undefined";
			}
			return getHandler().getId();
		} else {
			throw new EvaluationException("can't evaluate '" + name + "'");
		}
	}

	/**
	 * @return The element that initially provoded the configuration for this
	 *         handler.
	 */
	protected IElement getElement() {
		return element;
	}

	/**
	 * The expression evaluator used to evaluate context dependent expressions
	 * during the event processing.
	 * 
	 * @return The expression evaluator.
	 */
	protected IStringEvaluator getExpressionEvaluator() {
		if (expressionEvaluator == null) {
			expressionEvaluator = createExpressionEvaluator();
		}
		return expressionEvaluator;
	}

	/**
	 * @return The associated handler for this listener
	 */
	public IHandler getHandler() {
		return handler;
	}

	/**
	 * @return A human readable label for this listener. This is also used as a
	 *         component for thread names
	 */
	protected String getLabel() {
		return label;
	}

	public int getPoolSize() {
		return poolSize;

	}

	public int getRetryCount() {
		return retryCount;
	}

	/**
	 * The server name to be used, by default the local host name.
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * @return The template evaluator for resolving templates into a flattened
	 *         string representation.
	 */
	public IStringEvaluator getTemplateEvaluator() {
		if (templateEvaluator == null) {
			templateEvaluator = createTemplateEvaluator();
		}
		return templateEvaluator;
	}

	/**
	 * The uriPrefix will be prepended to generated urls.
	 */
	public String getUriPrefix() {
		return uriPrefix;
	}

	/**
	 * Shutdown this servlet completely.
	 * <p>
	 * This is not the same as the "release", which must be called for each
	 * single session.
	 * </p>
	 */
	public void halt() throws ServletException {
		// default: no op
	}

	/**
	 * deliver an error which occurred in an endpoint.
	 * 
	 * @param event
	 * @param e
	 */
	protected final void handleError(ULSEvent event, Throwable e) {
		// Errors are reported only when the handler is an IReporter; otherwise they are dropped. A
		// failure inside the reporter is logged rather than rethrown.
		try {
			if (getHandler() instanceof IReporter) {
				final String messageText = getLabel() + " "
						+ e.getLocalizedMessage();
				((IReporter) getHandler()).reportError(getLabel(), messageText,
						e, 0);
			}
		} catch (final RuntimeException ex) {
			Log.log(Level.SEVERE, getLabel()
					+ " error in error handler:" + e.getMessage(), ex); //$NON-NLS-1$
		}
	}

	/**
	 * Log a trace message and pass the event to the handler, if any.
	 * 
	 * @param event
	 */
	protected void handleEvent(ULSEvent event) throws Exception {
		Log.debug("{} handle event {}", getLabel(), event); //$NON-NLS-1$
		if (getHandler() != null) {
			getHandler().handleEvent(event);
		}
	}

	/**
	 * @see IStartStop#isStarted()
	 */
	@Override
	public boolean isStarted() {
		return started;
	}

	/**
	 * Clean up a session. Default implementation does nothing.
	 */
	public void release() throws ServletException {
		// default no op
	}

	/**
	 * Write the configuration of this listener to element.
	 */
	public void serialize(IElement element) throws ElementSerializationException {
		element.setName("listener");
		element.setAttributeValue("poolSize", String.valueOf(getPoolSize()));
		element.setAttributeValue("uriPrefix", getUriPrefix());
		element.setAttributeValue("retryCount", String.valueOf(getRetryCount()));
	}

	/**
	 * Associate the handler with this listener and update the label.
	 */
	@Override
	public void setHandler(IHandler handler) {
		this.handler = handler;
		if (this.handler != null) {
			// A handler gives the listener a stable label derived from its id; without one, a new
			// counter value is used. The label also names the pool threads, so it should be set
			// before start.
			label = "ULSListener-" + getHandler().getId();
		} else {
			label = "ULSListener-" + Counter++;
		}
		updateFromContainer();
	}

	/**
	 * 
	 * @param poolSize
	 */
	public void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * Set uriPrefix. We expect the uriPrefix to be a string starting with a
	 * slash. If the passed value is "string", we replace it with "/string".
	 * 
	 * @param uriPrefix
	 *            The uriPrefix to set.
	 */
	public void setUriPrefix(String uriPrefix) {
		// Null and "" are stored as they are; any other value gets a leading slash, for example
		// "docs" becomes "/docs".
		if (uriPrefix != null && uriPrefix.length() > 0) {
			if (!uriPrefix.startsWith("/")) { //$NON-NLS-1$
				uriPrefix = "/" + uriPrefix; //$NON-NLS-1$
			}
		}
		this.uriPrefix = uriPrefix;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.tools.component.IStartStop#start()
	 */
	@Override
	final public void start() {
		synchronized (lock) {
			// The started flag is set before basicStart, so the stop call in the failure path
			// passes its guard and can tear down a half-built executor.
			if (started) { // start only once
				return;
			}
			started = true;
			try {
				basicStart();
			} catch (final RuntimeException eRuntime) {
				// cleanup
				try {
					stop();
				} catch (final RuntimeException e) {
					// ignore
				}
				throw eRuntime;
			}
		}
		// basicStartPost runs outside the lock, so it can itself take the lock without blocking
		// other callers of start or stop.
		basicStartPost();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.tools.component.IStartStop#stop()
	 */
	@Override
	final public void stop() {
		synchronized (lock) {
			if (!started) { // stop only once
				return;
			}
			started = false;
			basicStop();
		}
		basicStopPost();
	}

	/**
	 * We always say, stop is requested.
	 */
	public boolean stopRequested(Set set) {
		return true;
	}

	/**
	 * Submit an event for asynchronous processing.
	 * <p>
	 * If the event can't be queued, {@link #taskExecuteFailed(ULSEvent)} is
	 * called.
	 * </p>
	 * 
	 * @param event
	 */
	protected void taskExecute(ULSEvent event) {
		if (!taskExecuteChecked(event)) {
			taskExecuteFailed(event);
		}
	}

	/**
	 * Submit a task for asynchronous processing.
	 * 
	 * @param runnable
	 * @return <code>true</code> if the task was sucessfully queued.
	 */
	protected boolean taskExecuteChecked(Runnable runnable) {
		synchronized (lock) {
			// discard event if no executor or running
			if (eventExecutor == null || eventExecutor.isShutdown()) {
				return false;
			}
			try {
				eventExecutor.execute(runnable);
			} catch (final RuntimeException e) {
				// can't execute event (e.g. queue full)
				return false;
			}
			return true;
		}
	}

	/**
	 * This notififies the listener implementation that a task can't be
	 * executed. This is the last chance to handle the task before it is
	 * discarded. The default implementation does nothing at all.
	 * 
	 * @param event
	 */
	protected void taskExecuteFailed(ULSEvent event) {
	}

	/**
	 * This notififies the listener that a task failed.
	 * 
	 * @param event
	 *            The event to process again
	 * @return true if the listener will hold the event for redelivery.
	 */
	protected boolean taskRetry(ULSEvent event) {
		return false;
	}

	/**
	 * Subclasses can react on any configuration changes.
	 */
	protected void updateFromContainer() {
		// do nothing. Reactions must be implemented by subclasses
	}
}
