package com.rentatix.security.certstore.storage;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.virtualkeystore.IVirtualKeyStore;
import de.obvara.security.virtualkeystore.IVirtualKeyStoreEntry;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

/**
 * The storage behind the certificate store's virtual keystore (profile folder files or the
 * certificate database).
 */
public interface IVirtualKeyStoreEnvironment {

	/**
	 * Store <code>certificate</code> and return the (not yet added) entry referring to it.
	 */
	public IVirtualKeyStoreEntry createCertificateEntry(IX509Certificate certificate) throws GeneralSecurityException,
			IOException;

	public ICertificateProvider createCertificateProvider();

	public IVirtualKeyStoreEntry createIDEntry(PrivateKey privateKey, Secret password,
			IX509PublicKeyCertificate[] certificates) throws GeneralSecurityException, IOException;

	/**
	 * The legacy importer passes the URI of a private key resolver here, together with a
	 * one-element certificate array.
	 */
	public IVirtualKeyStoreEntry createIDEntry(String uri, IX509PublicKeyCertificate[] optionalCertificates)
			throws GeneralSecurityException, IOException;

	public IVirtualKeyStore getVirtualKeyStore();

	public void save();

	/**
	 * Copy the content of <code>source</code> into the storage; the URI to refer to the copy.
	 */
	public URI storeCopy(ILocator source) throws IOException;
}
