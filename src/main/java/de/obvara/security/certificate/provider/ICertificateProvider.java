package de.obvara.security.certificate.provider;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;

import java.util.Iterator;

/**
 * A source of certificates (a keystore, a device, a certificate store, a collection).
 */
public interface ICertificateProvider {

	/**
	 * How a match is decided is up to each provider; CommonKeyStore uses CertificateTools.equals.
	 */
	public boolean containsCertificate(IX509Certificate certificate);

	/**
	 * The certificates the filter accepts; a null filter accepts all.
	 */
	public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter);
}
