package de.obvara.tools.locator;

import java.io.IOException;

/**
 * Creates locators from names.
 */
public interface ILocatorFactory {

	/**
	 * File-based factories reject a null name with an IOException.
	 */
	public ILocator createLocator(String name) throws IOException;
}
