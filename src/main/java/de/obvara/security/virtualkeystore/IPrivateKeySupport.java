/*
 * Private-key access for an entry, given a Secret, together with a canExportKey flag for the key.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.tools.crypto.Secret;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

public interface IPrivateKeySupport {

	public boolean canExportKey();

	/**
	 * @return the privateKey
	 */
	public PrivateKey getPrivateKey(Secret secret) throws IOException,
			GeneralSecurityException;

}
