package de.obvara.tools.authenticate;

import de.obvara.tools.crypto.Secret;

/**
 * A source of a password or PIN, for example a constant, a cache or a dialog.
 */
public interface IPasswordProvider {

	/**
	 * The password; null when none is available (for example a cancelled prompt).
	 */
	public Secret getPassword();
}
