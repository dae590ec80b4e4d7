package de.obvara.tools.activity;

import de.obvara.tools.concurrent.ICompletable;
import de.obvara.tools.concurrent.ITaskCallback;
import de.obvara.tools.concurrent.TaskFailed;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Base of activities. {@link #enter()} runs {@link #execute()} (on the executor service when one
 * is set); the activity ends when {@link #finish(Object)}, {@link #ok()}, {@link #fail(Throwable)}
 * or {@link #cancel()} is called, e.g. by execute or later by an interaction. An exception from
 * execute fails the activity. Callbacks and listeners learn about the end; {@link #onFinally()}
 * runs after any end. Activities that need the user are handed to the {@link IActivityHandler}
 * registered for their tag.
 */
public class CommonActivity<R, P extends IActivity<?>> implements IActivity<R>, ICompletable, INotificationSupport {

	private static final Map<String, IActivityHandler> handlers = new ConcurrentHashMap<String, IActivityHandler>();

	/**
	 * The handler registered for tag, null when there is none.
	 */
	public static IActivityHandler getActivityHandler(String tag) {
		// A null tag is answered here, because ConcurrentHashMap rejects null keys.
		return tag == null ? null : handlers.get(tag);
	}

	/**
	 * Registers the handler of the activities with tag (null removes it).
	 */
	public static void setActivityHandler(String tag, IActivityHandler handler) {
		if (handler == null) {
			// A null tag throws NullPointerException here and below, as ConcurrentHashMap takes no
			// null keys.
			handlers.remove(tag);
		} else {
			handlers.put(tag, handler);
		}
	}

	private final List<ITaskCallback<? super R>> callbacks = new CopyOnWriteArrayList<ITaskCallback<? super R>>();

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private boolean entered;

	private ExecutorService executorService;

	private final CompletableFuture<R> future = new CompletableFuture<R>();

	private P parent;

	private R result;

	public CommonActivity() {
		this(null);
	}

	public CommonActivity(P parent) {
		super();
		this.parent = parent;
		// Runs once on the first end of any kind, cancel included, on the thread that completes
		// the future.
		future.whenComplete((value, throwable) -> ended(value, throwable));
	}

	/**
	 * callback learns how the activity ended (at once when it has ended already).
	 */
	public void addTaskCallback(ITaskCallback<? super R> callback) {
		// The callback is added before the done check, so an end racing with this call still
		// reaches it.
		callbacks.add(callback);
		if (future.isDone()) {
			notifyCallback(callback);
		}
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? super T> type, INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	@Override
	public void cancel() {
		// onCancelled is skipped when the activity has already ended by finish or fail.
		if (future.cancel(false)) {
			onCancelled();
		}
	}

	protected void ended(R value, Throwable throwable) {
		try {
			// onFinally runs first; the finally block still notifies callbacks and listeners if it
			// throws.
			onFinally();
		} finally {
			for (ITaskCallback<? super R> callback : callbacks) {
				notifyCallback(callback);
			}
			touch();
		}
	}

	@Override
	public void enter() {
		synchronized (this) {
			// Only the first enter runs execute; later calls return at once.
			if (entered) {
				return;
			}
			entered = true;
		}
		// Listeners are told before execute runs, so they can see isEntered as true.
		touch();
		Runnable runnable = () -> {
			try {
				execute();
			} catch (Throwable t) {
				// Throwable is caught, errors included. A fail after the activity has already
				// ended has no effect.
				fail(t);
			}
		};
		if (executorService == null) {
			// Without an executor, execute runs on the caller's thread and enter returns only
			// after it.
			runnable.run();
		} else {
			executorService.execute(runnable);
		}
	}

	/**
	 * The work of the activity; the default does nothing.
	 */
	protected void execute() throws Exception {
		// nothing to do
	}

	@Override
	public void fail(Throwable throwable) {
		// A null throwable is replaced, so the future still completes exceptionally.
		future.completeExceptionally(throwable == null ? new IllegalStateException("failed") : throwable); //$NON-NLS-1$
	}

	@Override
	public void finish() {
		// Ends with the result stored by setResult, or null if none was set.
		finish(getResult());
	}

	public void finish(R value) {
		synchronized (this) {
			// The result is stored even when the activity has already ended, though only the first
			// completion counts.
			this.result = value;
		}
		future.complete(value);
	}

	@Override
	public R get() throws InterruptedException, ExecutionException {
		try {
			return future.get();
		} catch (CancellationException e) {
			// Cancellation is wrapped, so callers handle only ExecutionException. The timed get
			// below throws CancellationException unwrapped.
			throw new ExecutionException(e);
		}
	}

	public R get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		return future.get(timeout, unit);
	}

	public ExecutorService getExecutorService() {
		return executorService;
	}

	/**
	 * The failure the activity ended with, null when it did not fail.
	 */
	public Throwable getFailure() {
		// This is also true for a cancelled activity.
		if (!future.isCompletedExceptionally()) {
			return null;
		}
		try {
			// join wraps a failure in CompletionException. For a cancelled activity, its
			// CancellationException is returned as the failure.
			future.join();
			return null;
		} catch (CompletionException e) {
			return e.getCause();
		} catch (CancellationException e) {
			return e;
		}
	}

	/**
	 * A label for log messages.
	 */
	@Override
	public String getLogLabel() {
		// For example "CommonActivity@1b6d3586", the identity hash in hex.
		return getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this)); //$NON-NLS-1$
	}

	@Override
	public P getParent() {
		return parent;
	}

	protected synchronized R getResult() {
		return result;
	}

	public boolean isCancelled() {
		return future.isCancelled();
	}

	@Override
	public boolean isDone() {
		return future.isDone();
	}

	public synchronized boolean isEntered() {
		return entered;
	}

	public boolean isFailed() {
		// Cancellation completes the future exceptionally too, so it is excluded here.
		return future.isCompletedExceptionally() && !future.isCancelled();
	}

	protected void notifyCallback(ITaskCallback<? super R> callback) {
		// Cancellation is checked first, since getFailure would otherwise report it as a plain
		// failure.
		if (future.isCancelled()) {
			callback.failed(new TaskFailed(new CancellationException()));
			return;
		}
		Throwable failure = getFailure();
		if (failure != null) {
			callback.failed(new TaskFailed(failure));
		} else {
			// This is called only after the end, so getNow returns the completed value.
			callback.finished(future.getNow(null));
		}
	}

	/**
	 * Ends the activity successfully with its current result.
	 */
	public void ok() {
		finish(getResult());
	}

	/**
	 * Called when the activity was cancelled.
	 */
	protected void onCancelled() {
		// nothing
	}

	/**
	 * Called after the activity ended in any way.
	 */
	protected void onFinally() {
		// nothing
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? super T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	public void removeTaskCallback(ITaskCallback<? super R> callback) {
		callbacks.remove(callback);
	}

	public void setExecutorService(ExecutorService executorService) {
		this.executorService = executorService;
	}

	public void setParent(P parent) {
		this.parent = parent;
	}

	protected synchronized void setResult(R result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return getLogLabel();
	}

	/**
	 * Tells the listeners that attribute changed from oldValue to newValue.
	 */
	protected void triggerChanged(Object attribute, Object oldValue, Object newValue) {
		dispatcher.triggerEvent(new AttributeChangedEvent(this, attribute, oldValue, newValue));
	}

	/**
	 * Tells the listeners that the state of the activity changed.
	 */
	public void touch() {
		dispatcher.triggerEvent(new AttributeChangedEvent(this, null, null, null));
	}
}
