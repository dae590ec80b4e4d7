package de.obvara.tools.locator;

/**
 * Holds the application wide locator factory (file names relative to the current directory
 * unless replaced, e.g. by a trusted locator factory).
 */
public class LocatorFactory {

	private static ILocatorFactory active = new FileLocatorFactory();

	public static synchronized ILocatorFactory get() {
		return active;
	}

	public static synchronized void set(ILocatorFactory factory) {
		// Null restores a fresh default factory, so get() never returns null.
		active = factory == null ? new FileLocatorFactory() : factory;
	}

	private LocatorFactory() {
	}
}
