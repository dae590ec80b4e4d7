package de.obvara.tools.locator;

/**
 * Selects children when listing a locator.
 */
public interface ILocatorNameFilter {

	/**
	 * name is the child's name within parent; the child is created only when accepted.
	 */
	public boolean accept(ILocator parent, String name);
}
