/*
 * Resolves a certificate and a private key from a PEM source by turning it into a KeyStore and
 * reading its first alias. getKeyStore first asks the shared KeyStoreOutlet for a store already
 * registered for the resolved file, and builds one from the locator only when none is found. Both
 * lookups go through it. The certificate is kept after its first non-null load, while the private
 * key is read anew on each call.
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
import java.util.Enumeration;

import javax.xml.bind.annotation.XmlTransient;

public class PEMResolver extends CommonResolver implements ICertificateResolver,
		IPrivateKeyResolver {

	@XmlTransient
	private IX509Certificate certificate;

	public PEMResolver() {
		super();
	}

	public PEMResolver(ILocator locator) {
		super(locator);
	}

	public PEMResolver(String filename) {
		super(filename);
	}

	@Override
	public synchronized IX509Certificate getCertificate() throws IOException,
			GeneralSecurityException {
		// A null load leaves the field null, so a later call tries again. Being synchronized keeps
		// two threads from loading at the same time.
		if (this.certificate == null) {
			this.certificate = loadCertificate();
		}
		return this.certificate;
	}

	protected KeyStore getKeyStore() throws GeneralSecurityException,
			IOException {
		IKeyStoreOutlet outlet = KeyStoreOutlet.get();
		KeyStore keyStore = null;
		if (outlet != null) {
			// The outlet may hold no store for this file, and a null result falls through to
			// building one.
			keyStore = outlet.lookupKeyStore(getResolvedFile(), "PEM");
		}
		if (keyStore == null) {
			keyStore = VirtualKeyStoreTools.generateKeyStoreFromFile(
					getLocator(), "PEM", null);
		}
		return keyStore;
	}

	public PrivateKey getPrivateKey(Secret password) throws IOException,
			GeneralSecurityException {
		KeyStore keyStore = getKeyStore();
		if (keyStore == null) {
			return null;
		}
		// Only the first alias is used, so a store with several entries yields just that entry's
		// key. An empty store gives null.
		Enumeration aliases = keyStore.aliases();
		if (aliases.hasMoreElements()) {
			String alias = (String) aliases.nextElement();
			// The Secret is turned into a char array by CryptoTools.getChars and used as the entry
			// password.
			PrivateKey key = (PrivateKey) keyStore.getKey(alias,
					CryptoTools.getChars(password));
			return key;
		}
		return null;
	}

	protected IX509Certificate loadCertificate() throws GeneralSecurityException,
			IOException {
		KeyStore keyStore = getKeyStore();
		if (keyStore == null) {
			return null;
		}
		Enumeration aliases = keyStore.aliases();
		if (aliases.hasMoreElements()) {
			String alias = (String) aliases.nextElement();
			return CertificateTools
					.wrapJDKCert((X509Certificate) keyStore.getCertificate(alias));
		}
		return null;
	}

}
