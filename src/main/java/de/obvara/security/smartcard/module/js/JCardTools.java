package de.obvara.security.smartcard.module.js;

import de.obvara.security.smartcard.module.common.CardFunction;

/**
 * Helpers for card scripts in JavaScript.
 */
public class JCardTools {

	/**
	 * A card function named <code>name</code> running <code>script</code>.
	 */
	public static CardFunction create(String name, String script) {
		// Only wraps the constructor; name and script are kept as given, null included.
		return new CardFunction(name, script);
	}

	private JCardTools() {
	}
}
