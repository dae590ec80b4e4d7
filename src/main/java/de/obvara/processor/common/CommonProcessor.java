package de.obvara.processor.common;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.component.ComponentException;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.OkEvent;
import de.obvara.tools.event.StartedEvent;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.factory.CommonFactory;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.progress.BaseProgressMonitor;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * The base of the processors. {@link #start()} acquires the resources, calls
 * {@link #basicStart()} and then {@link #basicRun()} in the caller's thread; the work ends with
 * {@link #ok()}, {@link #cancel()} or {@link #fail(Throwable)} (an exception from basicRun fails
 * the processor), each of which stops the processor. A processor whose work does not end this way
 * (e.g. a viewer) runs until {@link #stop()}. Stopping calls {@link #basicStop()} and releases the
 * resources.
 * <p>
 * Templates ("${name}") in the args are expanded with {@link #getTemplateEvaluator()}: names
 * resolve to the values {@link #createUnprefixedResolver(MapResolver)} defines (the args, the
 * processor, its factory and its serial number), then to {@link #evaluateFallback(String, IArgs)},
 * then through the application's {@link ExpressionEvaluator}.
 */
@SuppressWarnings("rawtypes")
public abstract class CommonProcessor implements IProcessor {

	/**
	 * The args key of the progress monitor the processor reports to.
	 */
	public static final String ARG_PROGRESSMONITOR = "progressMonitor"; //$NON-NLS-1$

	private static final ILogger Log = PACKAGE.Log;

	private static final int STATE_CANCELLED = 2;

	private static final int STATE_FAILED = 3;

	private static final int STATE_OK = 1;

	private static final int STATE_RUNNING = 0;

	/**
	 * The processors' numbers, counted on from the start time so that names made with them differ
	 * from those of earlier runs too.
	 */
	private static final AtomicLong SERIALS = new AtomicLong(System.currentTimeMillis());

	private IArgs args;

	private final AttributeMap attributes = new AttributeMap();

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private Throwable exception;

	private final IFactory factory;

	private IProgressMonitor progressMonitor;

	private Object result;

	/**
	 * Unique in this JVM: with a clock value of 1000 when the class loads, the first processor
	 * gets 1001.
	 */
	private final long serial = SERIALS.incrementAndGet();

	/**
	 * Separate from state: stop clears started, but the outcome in state stays readable.
	 */
	private boolean started;

	/**
	 * Moved away from RUNNING by the first of ok, cancel or fail; later calls find it changed and
	 * return. start resets it.
	 */
	private int state = STATE_RUNNING;

	private IStringEvaluator templateEvaluator;

	protected CommonProcessor(IFactory factory) {
		this.factory = factory;
	}

	/**
	 * Get what the work needs before it starts; released again by {@link #releaseResources()}.
	 */
	protected void acquireResources() throws IOException {
		// nothing by default
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? super T> type, INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * The exception the work failed with (as given to {@link #fail(Throwable)}), or null.
	 */
	protected Throwable basicGetException() {
		return exception;
	}

	/**
	 * Called by {@link #ok()} before the OkEvent is sent (e.g. to set the result).
	 */
	protected void basicOK() {
		// nothing by default
	}

	/**
	 * The work; runs after {@link #basicStart()}.
	 */
	protected void basicRun() throws Exception {
		// nothing by default
	}

	/**
	 * Prepare the work.
	 */
	protected void basicStart() throws Exception {
		// nothing by default
	}

	protected void basicStop() throws Exception {
		// nothing by default
	}

	/**
	 * @return true if the processor agrees to stop
	 */
	protected boolean basicStopRequested(Set reasons) {
		return true;
	}

	/**
	 * End the work as cancelled.
	 */
	public void cancel() {
		synchronized (this) {
			if (state != STATE_RUNNING) {
				return;
			}
			state = STATE_CANCELLED;
		}
		// Called outside the lock, so basicStop and the listeners do not run holding this
		// processor's monitor.
		stop();
	}

	/**
	 * The exception a failure is reported as (subclasses wrap into their own exception type).
	 */
	protected Exception castException(Exception e) {
		return e;
	}

	protected IStringEvaluator createTemplateEvaluator() {
		final MapResolver resolver = new MapResolver(true);
		createUnprefixedResolver(resolver);
		IStringEvaluator fallback = new IStringEvaluator() {
			@Override
			public Object evaluate(String expression, IArgs evalArgs) throws EvaluationException {
				Object value = evaluateFallback(expression, evalArgs);
				// A null means the name is unknown; it becomes an EvaluationException, never a
				// value.
				if (value == null) {
					throw new EvaluationException("can't evaluate '" + expression + "'"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				return value;
			}
		};
		return TaggedStringEvaluator.decorate(resolver, fallback, ExpressionEvaluator.get());
	}

	/**
	 * Define the names templates of this processor may use ("serial" is the processor's number).
	 */
	protected void createUnprefixedResolver(MapResolver resolver) {
		// The args are captured as they are at this call; see getTemplateEvaluator.
		resolver.put("serial", Long.valueOf(serial)); //$NON-NLS-1$
		resolver.put("args", getArgs()); //$NON-NLS-1$
		resolver.put("processor", this); //$NON-NLS-1$
		resolver.put("factory", getFactory()); //$NON-NLS-1$
	}

	/**
	 * Resolve a template name not defined otherwise.
	 * 
	 * @return the value or null if the name is unknown here
	 */
	protected Object evaluateFallback(String expression, IArgs evalArgs) throws EvaluationException {
		return null;
	}

	/**
	 * End the work as failed.
	 */
	public void fail(Throwable throwable) {
		synchronized (this) {
			if (state != STATE_RUNNING) {
				return;
			}
			state = STATE_FAILED;
			exception = throwable;
		}
		Log.log(Level.WARN, "processor " + this + " failed", throwable); //$NON-NLS-1$ //$NON-NLS-2$
		stop();
	}

	@Override
	public synchronized IArgs getArgs() {
		// Created on demand, so getArgs never returns null.
		if (args == null) {
			args = Args.create();
		}
		return args;
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public synchronized Throwable getException() {
		return exception;
	}

	@Override
	public IFactory getFactory() {
		return factory;
	}

	/**
	 * The progress monitor the work reports to (set, or in the args under
	 * {@value #ARG_PROGRESSMONITOR}, else one that only keeps the state).
	 */
	public synchronized IProgressMonitor getProgressMonitor() {
		if (progressMonitor == null) {
			Object value = getArgs().get(ARG_PROGRESSMONITOR);
			// Looked up once; args changed later do not replace the monitor.
			progressMonitor = value instanceof IProgressMonitor ? (IProgressMonitor) value : new BaseProgressMonitor();
		}
		return progressMonitor;
	}

	@Override
	public synchronized Object getResult() {
		return result;
	}

	public synchronized IStringEvaluator getTemplateEvaluator() {
		// Built once on first use, so args set by setArgs afterwards do not reach templates.
		if (templateEvaluator == null) {
			templateEvaluator = createTemplateEvaluator();
		}
		return templateEvaluator;
	}

	@Override
	public synchronized boolean isCancelled() {
		return state == STATE_CANCELLED;
	}

	@Override
	public synchronized boolean isFailed() {
		return state == STATE_FAILED;
	}

	@Override
	public synchronized boolean isOk() {
		return state == STATE_OK;
	}

	@Override
	public synchronized boolean isStarted() {
		return started;
	}

	/**
	 * The factory in the type subclasses know it to be (they narrow the return type).
	 */
	protected CommonFactory<?> myFactory() {
		// A factory that is not a CommonFactory throws ClassCastException here; null passes.
		return (CommonFactory<?>) getFactory();
	}

	/**
	 * End the work as succeeded: {@link #basicOK()}, an OkEvent with the result, then stop.
	 */
	public void ok() {
		synchronized (this) {
			if (state != STATE_RUNNING) {
				return;
			}
			state = STATE_OK;
		}
		// Runs after the state is OK and before the event, so a result set here is carried by the
		// event.
		basicOK();
		dispatcher.triggerEvent(new OkEvent(this, getResult()));
		stop();
	}

	/**
	 * Free what {@link #acquireResources()} got.
	 */
	protected void releaseResources() {
		// nothing by default
	}

	@Override
	public Object removeAttribute(Object key) {
		Object old = attributes.removeAttribute(key);
		// Removing an absent key triggers no change event.
		if (old != null) {
			dispatcher.triggerChanged(key, old, null);
		}
		return old;
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? super T> type, INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	public synchronized void setArgs(IArgs args) {
		this.args = args;
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		Object old = attributes.setAttribute(key, value);
		// Compared by identity, so an equal but distinct value still triggers a change.
		if (old != value) {
			dispatcher.triggerChanged(key, old, value);
		}
		return old;
	}

	public synchronized void setProgressMonitor(IProgressMonitor progressMonitor) {
		this.progressMonitor = progressMonitor;
	}

	public synchronized void setResult(Object result) {
		this.result = result;
	}

	@Override
	public void start() throws ComponentException {
		synchronized (this) {
			// A second start while running is ignored; a start after stop runs the work again.
			if (started) {
				return;
			}
			started = true;
			state = STATE_RUNNING;
		}
		try {
			acquireResources();
			basicStart();
		} catch (Exception e) {
			// fail stops the processor, so basicStop and releaseResources run although basicStart
			// did not finish; no StartedEvent is sent.
			fail(castException(e));
			throw new ComponentException(e.getMessage(), e);
		}
		dispatcher.triggerEvent(new StartedEvent(this));
		// Registered as running only after a successful start.
		ProcessorWatchdog.processorStartedAll(this);
		try {
			// Runs in the caller's thread; its exceptions fail the processor instead of leaving
			// start.
			basicRun();
		} catch (Exception e) {
			fail(castException(e));
		}
	}

	@Override
	public void stop() throws ComponentException {
		synchronized (this) {
			// Stopping twice does nothing; only the first stop sends StoppedEvent.
			if (!started) {
				return;
			}
			started = false;
		}
		try {
			basicStop();
		} catch (Exception e) {
			// Logged, not thrown, so the resources are released and StoppedEvent is still sent.
			Log.log(Level.WARN, "stopping " + this + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			releaseResources();
		}
		dispatcher.triggerEvent(new StoppedEvent(this));
		ProcessorWatchdog.processorStoppedAll(this);
	}

	@Override
	public boolean stopRequested(Set reasons) {
		return basicStopRequested(reasons);
	}

	/**
	 * Send an event to the listeners.
	 */
	protected void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + (factory == null ? "" : " of " + factory.getId()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
