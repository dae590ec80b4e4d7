/*
 * Resolves one certificate, chosen by alias, from a PKCS#7 source. It reuses a KeyStore already
 * registered with the shared KeyStoreOutlet for the resolved file. When there is none, it loads a
 * fresh one of the "PKCS#7" type from the "obvara" provider, reading the locator's stream. The
 * result is kept after its first non-null load.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.keystore.IKeyStoreOutlet;
import de.obvara.security.keystore.KeyStoreOutlet;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.xml.bind.annotation.XmlTransient;

/**
 * A {@link ICertificateResolver} for PKCS#7 sources.
 */
public class PKCS7Resolver extends AliasBasedResolver implements
		ICertificateResolver {

	@XmlTransient
	private IX509Certificate certificate;

	public PKCS7Resolver() {
		super();
	}

	public PKCS7Resolver(ILocator locator, String alias) {
		super(locator);
		setAlias(alias);
	}

	public PKCS7Resolver(String filename, String alias) {
		super(filename);
		setAlias(alias);
	}

	@Override
	public IX509Certificate getCertificate() throws IOException,
			GeneralSecurityException {
		// Unlike the other resolvers this getter is not synchronized, so concurrent first calls
		// may each load the store.
		if (this.certificate == null) {
			this.certificate = loadCertificate();
		}
		return this.certificate;
	}

	protected IX509Certificate loadCertificate() throws GeneralSecurityException,
			IOException {
		IKeyStoreOutlet outlet = KeyStoreOutlet.get();
		KeyStore keyStore = null;
		if (outlet != null) {
			keyStore = outlet.lookupKeyStore(getResolvedFile(), "PKCS#7");
		}
		if (keyStore == null) {
			keyStore = KeyStore.getInstance("PKCS#7", "obvara");
			InputStream in = getLocator().getInputStream();
			try {
				// The store is loaded without a password. The finally block closes the stream
				// whether or not loading succeeds.
				keyStore.load(in, null);
			} finally {
				StreamTools.close(in);
			}
		}
		// Only the alias set at construction is looked up; there is no fallback to the first entry
		// as in the PEM resolver.
		return CertificateTools.wrapJDKCert((X509Certificate) keyStore.getCertificate(getAlias()));
	}

}
