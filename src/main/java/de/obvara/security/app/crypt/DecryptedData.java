/*
 * Holds the locator that points to data after it has been decrypted.
 */
package de.obvara.security.app.crypt;

import de.obvara.tools.locator.ILocator;

public class DecryptedData implements IDecryptedData {

	private ILocator locator;

	public DecryptedData(ILocator locator) {
		// The locator must not be null; this is checked only when assertions are enabled.
		assert locator != null;

		this.locator = locator;
	}

	@Override
	public ILocator getLocator() {
		return locator;
	}

}
