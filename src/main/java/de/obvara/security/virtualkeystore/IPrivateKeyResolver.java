/*
 * Resolver that yields a private key, using the given Secret to unlock it and throwing on I/O or
 * security failures.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.tools.crypto.Secret;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

public interface IPrivateKeyResolver extends IResolver {

	/**
	 * @return the privateKey
	 */
	public PrivateKey getPrivateKey(Secret secret) throws IOException,
			GeneralSecurityException;

}
