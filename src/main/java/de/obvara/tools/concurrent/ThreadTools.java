package de.obvara.tools.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread helpers: named thread factories and an interruptible sleep.
 */
public class ThreadTools {

	private ThreadTools() {
	}

	/**
	 * A factory for threads named "name-N" that keep the program alive.
	 */
	public static ThreadFactory newThreadFactory(String name) {
		return newThreadFactory(name, false);
	}

	protected static ThreadFactory newThreadFactory(final String name, final boolean daemon) {
		// One counter per factory, so each factory numbers from 1: name-1, name-2.
		final AtomicInteger count = new AtomicInteger();
		return new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
				thread.setDaemon(daemon);
				return thread;
			}
		};
	}

	/**
	 * A factory for daemon threads named "name-N".
	 */
	public static ThreadFactory newThreadFactoryDaemon(String name) {
		return newThreadFactory(name, true);
	}

	/**
	 * Sleeps the given milliseconds; an interrupt ends the sleep early and stays set on the
	 * thread.
	 */
	public static void sleep(long millis) {
		// Zero or negative sleeps return at once without touching the interrupt flag.
		if (millis <= 0) {
			return;
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the flag Thread.sleep cleared, so callers can still see the interrupt.
			Thread.currentThread().interrupt();
		}
	}
}
