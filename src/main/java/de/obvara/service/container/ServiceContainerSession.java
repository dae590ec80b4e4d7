/*
 * Keeps a session's attributes and decides when it expires. isExpired is true once disposed, false
 * while active or with no timeout, and otherwise true when more than timeout milliseconds have
 * passed since the last touch. Callers must call touch to move lastAccess forward. dispose clears
 * the attributes only once and then unregisters the session from its registry.
 */
package de.obvara.service.container;

import java.util.HashMap;
import java.util.Map;

/**
 * A session with an inactivity timeout; an active session (a request runs in it) never expires.
 */
public class ServiceContainerSession implements IServiceContainerSession {

	private final Map<String, Object> attributes = new HashMap<>();

	private final String id;

	private final IServiceContainerSessionRegistry registry;

	private final long timeout;

	private boolean active;

	private boolean disposed;

	private long lastAccess = System.currentTimeMillis();

	/**
	 * @param timeout
	 *            inactivity timeout in milliseconds, 0 or less for none
	 */
	public ServiceContainerSession(IServiceContainerSessionRegistry registry, String id, long timeout) {
		this.registry = registry;
		this.id = id;
		this.timeout = timeout;
	}

	@Override
	public void dispose() {
		synchronized (this) {
			if (disposed) {
				return;
			}
			disposed = true;
			attributes.clear();
		}
		// The registry call runs after leaving the lock on this session, so the session's monitor
		// is not held while the registry takes its own.
		if (registry != null) {
			registry.unregisterSession(this);
		}
	}

	@Override
	public synchronized Object getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public String getId() {
		return id;
	}

	public long getTimeout() {
		return timeout;
	}

	@Override
	public synchronized boolean isActive() {
		return active;
	}

	@Override
	public synchronized boolean isDisposed() {
		return disposed;
	}

	@Override
	public synchronized boolean isExpired() {
		if (disposed) {
			return true;
		}
		if (active || timeout <= 0) {
			return false;
		}
		// Example: with timeout 1000 and a last touch at 5000, time 6001 gives 1001 > 1000, so the
		// session has expired; at exactly 6000 it has not.
		return System.currentTimeMillis() - lastAccess > timeout;
	}

	@Override
	public synchronized void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public synchronized Object setAttribute(String name, Object value) {
		// A null value removes the name; either way the previous value is returned.
		if (value == null) {
			return attributes.remove(name);
		}
		return attributes.put(name, value);
	}

	@Override
	public String toString() {
		return "session " + id; //$NON-NLS-1$
	}

	@Override
	public synchronized void touch() {
		lastAccess = System.currentTimeMillis();
	}
}
