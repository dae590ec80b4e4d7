package de.obvara.document.common;

import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.LocatorFactory;

/**
 * Holds the locator factory documents are named with (by default the application wide one of
 * {@link LocatorFactory}).
 */
public class DocumentLocatorFactory {

	private static ILocatorFactory active;

	public static synchronized ILocatorFactory get() {
		// A null factory, set or never set, means the application wide LocatorFactory is taken
		// again on each call.
		return active == null ? LocatorFactory.get() : active;
	}

	public static synchronized void set(ILocatorFactory factory) {
		active = factory;
	}

	private DocumentLocatorFactory() {
	}
}
