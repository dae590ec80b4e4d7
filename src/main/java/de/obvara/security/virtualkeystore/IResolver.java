/*
 * Common resolver contract: a path, a link to the owning entry, and conversion to a locator or
 * URI.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.tools.locator.ILocator;

public interface IResolver {

	public IVirtualKeyStoreEntry getParent();

	public String getPath();

	public void setParent(IVirtualKeyStoreEntry parent);

	public ILocator toLocator();

	public String toURI();
}
