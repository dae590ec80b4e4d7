package de.obvara.tools.concurrent;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A task that computes a result once per run and may be run again after {@link #reset()}.
 * A run calls {@link #taskStarted()}, {@link #compute()}, on an exception
 * {@link #taskFailed()} and always {@link #taskFinally()}; subclasses hook into these steps.
 * A task that will not run any more is {@link #discard() discarded}.
 */
public abstract class AbstractFutureTask implements RunnableFuture<Object> {

	/**
	 * NEW, RUNNING, DONE; cancel or discard of a NEW task jumps to DONE, and reset returns to NEW.
	 */
	private enum State {
		NEW, RUNNING, DONE
	}

	private State state = State.NEW;

	/**
	 * May turn true during a run; the run goes on, and get then reports cancellation.
	 */
	private boolean cancelled = false;

	private boolean discarded = false;

	private Object result;

	private Throwable exception;

	private Thread runner;

	private static final AtomicLong COUNTER = new AtomicLong();

	private final long id = COUNTER.incrementAndGet();

	private boolean computed = false;

	private long createdAt;

	protected AbstractFutureTask() {
	}

	/**
	 * Marks the task as fully constructed; subclasses call it at the end of their constructor.
	 */
	protected void created() {
		createdAt = System.currentTimeMillis();
	}

	/**
	 * The time {@link #created()} was called, 0 before.
	 */
	public long getCreated() {
		return createdAt;
	}

	/**
	 * A name for log messages: the class name and a number unique in this VM.
	 */
	public String getLabel() {
		return getClass().getSimpleName() + "-" + id;
	}

	/**
	 * True when compute of the last run returned (the task was fully processed).
	 */
	public synchronized boolean isComputed() {
		return computed;
	}

	/**
	 * The work of the task.
	 */
	protected abstract Object compute() throws Exception;

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		synchronized (this) {
			if (state == State.DONE || cancelled) {
				return false;
			}
			cancelled = true;
			// Not yet run: it ends now and a later run returns at once.
			if (state == State.NEW) {
				state = State.DONE;
				notifyAll();
				return true;
			}
			// A running task gets at most an interrupt; get waits until run ends.
			if (mayInterruptIfRunning && runner != null) {
				runner.interrupt();
			}
			return true;
		}
	}

	/**
	 * Gives up the task: it will not run (again) and waiting readers see it cancelled.
	 */
	public void discard() {
		synchronized (this) {
			discarded = true;
			// A finished task keeps its outcome; otherwise it counts as cancelled.
			cancelled = cancelled || state != State.DONE;
			if (state == State.NEW) {
				state = State.DONE;
			}
			notifyAll();
		}
		// The hook runs outside the lock.
		taskDiscarded();
	}

	@Override
	public synchronized Object get() throws InterruptedException, ExecutionException {
		while (state != State.DONE) {
			wait();
		}
		return report();
	}

	@Override
	public synchronized Object get(long timeout, TimeUnit unit) throws InterruptedException,
			ExecutionException, TimeoutException {
		// Fixed deadline: after a spurious wakeup at 0.5 s of 2 s, only 1.5 s remain.
		long end = System.nanoTime() + unit.toNanos(timeout);
		while (state != State.DONE) {
			long left = end - System.nanoTime();
			if (left <= 0) {
				throw new TimeoutException();
			}
			TimeUnit.NANOSECONDS.timedWait(this, left);
		}
		return report();
	}

	/**
	 * The exception the last run ended with, null after success.
	 */
	public synchronized Throwable getException() {
		return exception;
	}

	/**
	 * The result of the last successful run.
	 */
	public synchronized Object getResult() {
		return result;
	}

	@Override
	public synchronized boolean isCancelled() {
		return cancelled;
	}

	public synchronized boolean isDiscarded() {
		return discarded;
	}

	@Override
	public synchronized boolean isDone() {
		return state == State.DONE;
	}

	/**
	 * True when the last run ended with an exception.
	 */
	public synchronized boolean isFailed() {
		return state == State.DONE && exception != null;
	}

	private Object report() throws ExecutionException {
		// Cancellation wins over whatever a continued run left behind.
		if (cancelled) {
			throw new CancellationException();
		}
		if (exception != null) {
			throw new ExecutionException(exception);
		}
		return result;
	}

	/**
	 * Makes a finished task runnable again; a running or discarded task stays as it is.
	 */
	public synchronized void reset() {
		// Discard is final; a cancelled, finished task becomes runnable again.
		if (state == State.RUNNING || discarded) {
			return;
		}
		state = State.NEW;
		cancelled = false;
		computed = false;
		result = null;
		exception = null;
	}

	@Override
	public void run() {
		synchronized (this) {
			// One run per reset; concurrent or repeated calls return here.
			if (state != State.NEW || cancelled) {
				return;
			}
			state = State.RUNNING;
			runner = Thread.currentThread();
		}
		try {
			taskStarted();
			// Computed outside the lock so the getters and cancel don't block.
			Object value = compute();
			synchronized (this) {
				result = value;
				computed = true;
			}
			taskSucceeded();
		} catch (Throwable e) {
			synchronized (this) {
				exception = e;
			}
			taskFailed();
		} finally {
			synchronized (this) {
				runner = null;
				// DONE is set before taskFinally, so the hook sees isDone true; waiters wake only
				// after it.
				state = State.DONE;
			}
			try {
				taskFinally();
			} finally {
				// In a finally so a throwing taskFinally still wakes get callers.
				synchronized (this) {
					notifyAll();
				}
			}
		}
	}

	/**
	 * Called once when the task is discarded.
	 */
	protected void taskDiscarded() {
		//
	}

	/**
	 * Called when compute (or taskStarted) threw; see {@link #getException()}.
	 */
	protected void taskFailed() {
		//
	}

	/**
	 * Called at the end of every run.
	 */
	protected void taskFinally() {
		//
	}

	/**
	 * Called at the start of every run; an exception fails the run.
	 */
	protected void taskStarted() throws Exception {
		//
	}

	/**
	 * Called after compute returned.
	 */
	protected void taskSucceeded() {
		//
	}
}
