package de.obvara.tools.component;

import java.util.List;

/**
 * Checks the resources of a holder for expiration in a daemon thread, every cleanup interval, and
 * hands the expired ones to {@link IResourceHolder#expire(IExpirationSupport)}. The thread runs
 * while the holder has resources; {@link #wake()} starts it again.
 */
public class ExpirationWatchdog {

	/**
	 * The owner of the watched resources.
	 */
	public interface IResourceHolder {

		public void expire(IExpirationSupport resource);

		public int getResourceCount();

		public List<IExpirationSupport> getResources();
	}

	private final IResourceHolder holder;

	/**
	 * Milliseconds, one minute by default; a change takes effect at the next sleep.
	 */
	private long cleanupInterval = 60000;

	private Thread thread;

	public ExpirationWatchdog(IResourceHolder holder) {
		this.holder = holder;
	}

	/**
	 * Expire the expired resources now.
	 */
	public void check() {
		for (IExpirationSupport resource : holder.getResources()) {
			if (resource.isExpired()) {
				holder.expire(resource);
			}
		}
	}

	public long getCleanupInterval() {
		return cleanupInterval;
	}

	protected void run() {
		while (true) {
			try {
				// Sleeps first, so resources are checked one interval after wake at the earliest.
				Thread.sleep(cleanupInterval);
			} catch (InterruptedException e) {
				// stop() interrupts the sleep; the loop then ends without a final check.
				break;
			}
			check();
			// Under the lock wake uses, so a resource added afterwards gets a fresh thread from
			// wake.
			synchronized (this) {
				if (holder.getResourceCount() == 0) {
					thread = null;
					return;
				}
			}
		}
		synchronized (this) {
			thread = null;
		}
	}

	public void setCleanupInterval(long cleanupInterval) {
		this.cleanupInterval = cleanupInterval;
	}

	/**
	 * Stop watching.
	 */
	public synchronized void stop() {
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}

	/**
	 * Start watching if not yet running (call after a resource was added).
	 */
	public synchronized void wake() {
		if (thread == null) {
			thread = new Thread(this::run, "ExpirationWatchdog"); //$NON-NLS-1$
			thread.setDaemon(true);
			thread.start();
		}
	}
}
