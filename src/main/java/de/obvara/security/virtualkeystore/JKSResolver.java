/*
 * Resolves the certificate and the private key stored under an alias in a JKS key store file. The
 * key store is first requested from a shared outlet for the resolved file. It is read through the
 * locator only when there is no outlet or the outlet returns nothing. The certificate is cached
 * after its first load, but the private key is looked up again on every call.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.keystore.IKeyStoreOutlet;
import de.obvara.security.keystore.KeyStoreOutlet;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.xml.bind.annotation.XmlTransient;

public class JKSResolver extends AliasBasedResolver implements
		ICertificateResolver, IPrivateKeyResolver {

	/**
	 * Cached certificate, excluded from XML binding.
	 */
	@XmlTransient
	private IX509Certificate certificate;

	public JKSResolver() {
		super();
	}

	public JKSResolver(ILocator locator, String alias) {
		super(locator);
		setAlias(alias);
	}

	public JKSResolver(String path, String alias) {
		super(path);
		setAlias(alias);
	}

	/**
	 * @return the certificate
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	@Override
	public synchronized IX509Certificate getCertificate() throws IOException,
			GeneralSecurityException {
		// The method is synchronized, so concurrent first calls open the key store only once for
		// the certificate.
		if (certificate == null) {
			certificate = loadCertificate();
		}
		return certificate;
	}

	protected KeyStore getKeyStore() throws GeneralSecurityException,
			IOException {
		KeyStore keyStore = null;
		IKeyStoreOutlet keyStoreOutlet = KeyStoreOutlet.get();
		if (keyStoreOutlet != null) {
			// The outlet is keyed by the resolved file and the type JKS.
			keyStore = keyStoreOutlet.lookupKeyStore(getResolvedFile(), "JKS");
		}
		if (keyStore == null) {
			// The fallback reads the store from this resolver's locator as type JKS.
			keyStore = VirtualKeyStoreTools.generateKeyStoreFromFile(
					getLocator(), "JKS", null);
		}
		return keyStore;
	}

	/**
	 * @return the privateKey
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	@Override
	public PrivateKey getPrivateKey(Secret secret) throws IOException,
			GeneralSecurityException {
		KeyStore keyStore = getKeyStore();
		// If both lookups fail, the result is null instead of an exception.
		if (keyStore == null) {
			return null;
		}
		// The secret serves as the key password. KeyStore.getKey returns null for an unknown alias
		// or a non-key entry.
		return (PrivateKey) keyStore.getKey(getAlias(),
				CryptoTools.getChars(secret));
	}

	protected IX509Certificate loadCertificate() throws GeneralSecurityException,
			IOException {
		KeyStore keyStore = getKeyStore();
		if (keyStore == null) {
			return null;
		}
		return CertificateTools.wrapJDKCert((X509Certificate) keyStore
				.getCertificate(getAlias()));
	}

}
