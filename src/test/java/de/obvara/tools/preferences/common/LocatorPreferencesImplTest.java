package de.obvara.tools.preferences.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

/**
 * The nodes' locks are taken from the root down before the root's monitor: a change below a node
 * whose lock another thread holds (as java.util.prefs does while it descends a path) does not wait
 * for that lock.
 */
class LocatorPreferencesImplTest {

	@Test
	void changeBelowALockedNodeGoesThrough() throws Exception {
		Object[] nodeLock = new Object[1];
		// The anonymous subclass only captures the root's protected lock so the test can hold it.
		LocatorPreferencesImpl root = new LocatorPreferencesImpl(null, "") { //$NON-NLS-1$
			{
				nodeLock[0] = this.lock;
			}
		};
		Preferences child = root.node("a/b"); //$NON-NLS-1$
		// While this thread holds the root's lock, a put on a/b from another thread must finish
		// within ten seconds, or get fails with a timeout.
		synchronized (nodeLock[0]) {
			CompletableFuture<Void> put = CompletableFuture.runAsync(() -> child.put("k", "v")); //$NON-NLS-1$ //$NON-NLS-2$
			put.get(10, TimeUnit.SECONDS);
		}
		assertEquals("v", root.node("a/b").get("k", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
