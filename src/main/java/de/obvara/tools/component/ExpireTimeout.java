package de.obvara.tools.component;

/**
 * Expires when the last use ({@link #touch()}, initially the creation) is longer ago than the
 * timeout. A timeout of 0 or less never expires.
 */
public class ExpireTimeout extends ExpirationPredicate {

	private final long timeout;

	/**
	 * Volatile since touch and isExpired may run in different threads.
	 */
	private volatile long lastTouched;

	public ExpireTimeout(long timeout) {
		this.timeout = timeout;
		this.lastTouched = System.currentTimeMillis();
	}

	@Override
	public ExpirationPredicate copy() {
		return new ExpireTimeout(timeout);
	}

	public long getTimeout() {
		return timeout;
	}

	@Override
	public boolean isExpired() {
		// Example: timeout 5000, last touch at 1000 ms, so expired from 6001 on.
		return timeout > 0 && System.currentTimeMillis() - lastTouched > timeout;
	}

	@Override
	public void touch() {
		lastTouched = System.currentTimeMillis();
	}
}
