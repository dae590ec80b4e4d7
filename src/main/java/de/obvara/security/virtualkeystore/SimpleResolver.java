package de.obvara.security.virtualkeystore;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.crypto.Secret;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Implements a resolver from an existing certificate and a matching private
 * key.
 * 
 * The information is provided directly, not derived from any local storage.
 */
public class SimpleResolver extends CommonResolver implements
		ICertificateResolver, IPrivateKeyResolver {

	@XmlTransient
	private IX509Certificate certificate;

	@XmlTransient
	private PrivateKey privateKey;

	public SimpleResolver() {
		super();
	}

	public SimpleResolver(IX509Certificate certificate, PrivateKey privateKey) {
		super();
		this.certificate = certificate;
		this.privateKey = privateKey;
	}

	/**
	 * Returns the certificate given at construction. After the no-argument constructor this is
	 * null.
	 */
	@Override
	public synchronized IX509Certificate getCertificate() throws IOException,
			GeneralSecurityException {
		return this.certificate;
	}

	@Override
	public PrivateKey getPrivateKey(Secret password) throws IOException,
			GeneralSecurityException {
		// The password is ignored. The key is returned as given, which is null after the
		// no-argument constructor.
		return this.privateKey;
	}

}
