package com.rentatix.security.certificate.export;

import de.obvara.tools.crypto.Secret;

import java.security.PrivateKey;

/**
 * Gives access to a private key that is unlocked by a secret (a keystore entry, an ID file).
 */
public interface IKeyAccess {

	/**
	 * Any failure to read or unlock the key surfaces as an exception.
	 */
	public PrivateKey getKey(Secret secret) throws Exception;
}
