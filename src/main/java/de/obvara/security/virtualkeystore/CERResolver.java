/*
 * Certificate resolver that parses a single X.509 certificate from the stream its locator opens.
 * The certificate is loaded on the first getCertificate call and reused afterwards. A load that
 * throws leaves the cache empty, so the next call reads the source again.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.xml.bind.annotation.XmlTransient;

public class CERResolver extends CommonResolver implements ICertificateResolver {

	/**
	 * Cached certificate, excluded from XML binding so that only the path is serialized.
	 */
	@XmlTransient
	private IX509Certificate certificate;

	public CERResolver() {
		super();
	}

	public CERResolver(ILocator locator) {
		super(locator);
	}

	public CERResolver(String path) {
		super(path);
	}

	/**
	 * @return Returns the certificate.
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	@Override
	public synchronized IX509Certificate getCertificate() throws IOException,
			GeneralSecurityException {
		// The method is synchronized, so concurrent first calls load the certificate only once.
		if (certificate == null) {
			certificate = loadCertificate();
		}
		return certificate;
	}

	protected IX509Certificate loadCertificate() throws IOException,
			GeneralSecurityException {
		InputStream in = null;
		try {
			in = getLocator().getInputStream();
			return X509CertificateFactory.get().createCertificate(in);
		} finally {
			// The stream is closed both when parsing succeeds and when it throws.
			StreamTools.close(in);
		}
	}

}
