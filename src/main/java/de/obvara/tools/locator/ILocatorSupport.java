package de.obvara.tools.locator;

/**
 * An object whose data is reachable through a locator.
 */
public interface ILocatorSupport {

	/**
	 * May return null; LocatorByReference then fails with IllegalStateException.
	 */
	public ILocator getLocator();
}
