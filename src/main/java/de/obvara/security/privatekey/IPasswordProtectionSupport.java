package de.obvara.security.privatekey;

import de.obvara.security.certificate.IX509PublicKeyCertificate;

/**
 * A private key provider that can tell whether a key needs a password to be used.
 */
public interface IPasswordProtectionSupport {

	/**
	 * True if the key of this certificate needs a password before use.
	 */
	public boolean isPrivateKeyPasswordProtected(IX509PublicKeyCertificate certificate);
}
