package de.obvara.tools.result;

import de.obvara.tools.locator.ILocator;

/**
 * A result whose content is read from a locator.
 */
public interface IStreamResult {

	/**
	 * Where the content is read from; the result itself holds no content.
	 */
	ILocator getLocator();
}
