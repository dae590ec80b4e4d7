package de.obvara.security.certificate.provider.keystore;

import de.obvara.security.certificate.IX509PublicKeyCertificate;

/**
 * A credential of a keystore: the certificate of a key entry, found under its alias.
 */
public interface ICredential {

	/**
	 * The alias under which the key entry was found in the keystore.
	 */
	public String getAlias();

	public IX509PublicKeyCertificate getCertificate();
}
