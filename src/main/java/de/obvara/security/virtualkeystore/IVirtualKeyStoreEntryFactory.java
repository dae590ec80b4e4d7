/*
 * Creates virtual key store entries, either from a single certificate or as identity entries built
 * from a certificate array.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.crypto.Secret;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

public interface IVirtualKeyStoreEntryFactory {

	public IVirtualKeyStoreEntry createCertificateEntry(IX509Certificate certificate) throws GeneralSecurityException, IOException;

	/**
	 * This identity variant is given the private key and a Secret directly.
	 */
	public IVirtualKeyStoreEntry createIDEntry(PrivateKey privateKey, Secret secret, IX509PublicKeyCertificate[] certificates) throws GeneralSecurityException, IOException;

	/**
	 * This identity variant takes an alias together with the certificates and no key.
	 */
	public IVirtualKeyStoreEntry createIDEntry(String alias, IX509PublicKeyCertificate[] certificates) throws GeneralSecurityException, IOException;

}
