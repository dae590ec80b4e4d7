package de.obvara.tools.locator.trusted;

import de.obvara.tools.locator.ILocator;

import java.io.IOException;

/**
 * A locator whose content is fixed when first read, so what was checked is what is shown.
 */
public interface ITrustedLocator extends ILocator {

	/**
	 * Fails unless other has the same content as this locator's fixed content.
	 */
	public void ensureEqual(ILocator other) throws IOException;
}
