package de.obvara.tools.transaction;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of transactional resources. A resource is begun when it joins a transaction and is
 * committed or rolled back with it; while a nested transaction runs, the resources of the
 * enclosing one are suspended.
 *
 * @param <R>
 *            the resource class
 * @param <T>
 *            the resource type class
 */
public abstract class CommonResource<R, T extends CommonResourceType<R>> {

	/**
	 * The states of a resource.
	 */
	public enum State {
		NEW, ACTIVE, SUSPENDED, COMMITTED, ROLLEDBACK
	}

	/**
	 * One counter for all resource classes, so ids start at 1 and are unique within the JVM.
	 */
	private static final AtomicLong COUNTER = new AtomicLong();

	private final long id = COUNTER.incrementAndGet();

	private final R parent;

	private State state = State.NEW;

	private final T type;

	protected CommonResource(T type, R parent) {
		super();
		this.type = type;
		this.parent = parent;
	}

	public void begin() throws ResourceException {
		synchronized (this) {
			// A resource is begun exactly once, and only from NEW.
			if (state != State.NEW) {
				throw new ResourceException("resource " + id + " already begun"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			state = State.ACTIVE;
		}
	}

	public void commit() throws ResourceException {
		synchronized (this) {
			// Only ACTIVE commits; a suspended resource must be resumed first.
			if (state != State.ACTIVE) {
				throw new ResourceException("resource " + id + " not active (" + state + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			state = State.COMMITTED;
		}
	}

	public long getId() {
		return id;
	}

	public R getParent() {
		return parent;
	}

	public synchronized State getState() {
		return state;
	}

	public T getType() {
		return type;
	}

	public synchronized boolean isActive() {
		return state == State.ACTIVE;
	}

	/**
	 * Other states are ignored so the manager can resume or suspend every resource of a
	 * transaction whatever its state.
	 */
	public void resume() {
		synchronized (this) {
			if (state == State.SUSPENDED) {
				state = State.ACTIVE;
			}
		}
	}

	public void rollback() throws ResourceException {
		synchronized (this) {
			// NEW, ACTIVE and SUSPENDED may roll back; only ended resources refuse.
			if (state == State.COMMITTED || state == State.ROLLEDBACK) {
				throw new ResourceException("resource " + id + " already ended (" + state + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			state = State.ROLLEDBACK;
		}
	}

	public void suspend() {
		synchronized (this) {
			if (state == State.ACTIVE) {
				state = State.SUSPENDED;
			}
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + id + " " + getState(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
