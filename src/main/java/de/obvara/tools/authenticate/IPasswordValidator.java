package de.obvara.tools.authenticate;

import java.io.IOException;

import de.obvara.tools.crypto.Secret;

/**
 * Checks a password before it is accepted, for example by opening the key it protects.
 */
public interface IPasswordValidator {

	/**
	 * Answers false for a wrong password. A check that cannot be made surfaces as IOException.
	 */
	public boolean isValid(Secret secret) throws IOException;
}
