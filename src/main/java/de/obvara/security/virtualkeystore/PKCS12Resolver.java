/*
 * Resolves a certificate and a private key from a PKCS#12 file through KeyStoreFacade, narrowed to
 * the configured alias when one is set. The certificate is loaded with the stored password and
 * kept after its first non-null load. The private key comes from loading the file's key entity
 * with the given password, or the stored one when none is given, and handing that entity plus a
 * constant password provider to PrivateKeyTools. Each load reopens the file from the locator.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.keystore.KeyStoreFacade;
import de.obvara.security.privatekey.PrivateKeyTools;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.util.Iterator;

import javax.xml.bind.annotation.XmlTransient;

public class PKCS12Resolver extends AliasBasedResolver implements
		ICertificateResolver, IPrivateKeyResolver {

	@XmlTransient
	private IX509Certificate certificate;

	/**
	 * Not marshalled. It serves as the fallback whenever a caller passes a null password.
	 */
	@XmlTransient
	private Secret password;

	public PKCS12Resolver() {
		super();
	}

	public PKCS12Resolver(ILocator locator) {
		super(locator);
	}

	public PKCS12Resolver(String filename) {
		super(filename);
	}

	@Override
	public synchronized IX509Certificate getCertificate() throws IOException,
			GeneralSecurityException {
		if (this.certificate == null) {
			this.certificate = loadCertificate();
		}
		return this.certificate;
	}

	public Secret getPassword() {
		return password;
	}

	@Override
	public PrivateKey getPrivateKey(Secret password) throws IOException,
			GeneralSecurityException {
		// loadKeyEntity swaps a null password for the stored one, and the provider below makes the
		// same choice, so opening the file and reading the key use the same secret.
		IX509PublicKeyCertificate x509Certificate = (IX509PublicKeyCertificate) loadKeyEntity(password);
		IPasswordProvider passwordProvider = new ConstantPasswordProvider(
				password == null ? getPassword() : password);
		return PrivateKeyTools.getPrivateKey(
				x509Certificate, passwordProvider);
	}

	protected IX509Certificate loadCertificate() throws GeneralSecurityException,
			IOException {
		KeyStoreFacade keyStore = KeyStoreFacade.createPKCS12(getLocator());
		keyStore.load(getPassword());
		IX509Certificate x509Certificate = null;
		// With no alias, the first certificate entity is taken. If the store has none, null is
		// returned and getCertificate will try again on its next call.
		if (getAlias() == null) {
			Iterator it = keyStore.getCertificateEntities();
			if (it.hasNext()) {
				x509Certificate = (IX509Certificate) it.next();
			}
		} else {
			x509Certificate = keyStore.getCertificate(getAlias());
		}
		return x509Certificate;
	}

	protected IX509Certificate loadKeyEntity(Secret password)
			throws IOException, GeneralSecurityException {
		KeyStoreFacade keyStore = KeyStoreFacade.createPKCS12(getLocator());
		if (password == null) {
			password = getPassword();
		}
		try {
			keyStore.load(password);
		} catch (IOException ioe) {
			// there is little chance opening a pkcs12 file without a valid
			// password...
			throw new UnrecoverableKeyException();
		}
		IX509Certificate x509Certificate = null;
		// With no alias, this takes the first key entity, whereas loadCertificate takes the first
		// certificate entity, so in a file with several entries the two may not belong together.
		if (getAlias() == null) {
			Iterator it = keyStore.getKeyEntities();
			if (it.hasNext()) {
				x509Certificate = (IX509Certificate) it.next();
			}
		} else {
			x509Certificate = keyStore.getKey(getAlias());
		}
		return x509Certificate;
	}

	public void setPassword(Secret password) {
		this.password = password;
	}

}
