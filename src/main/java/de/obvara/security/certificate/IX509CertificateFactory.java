/*
 * Declares how attribute certificates, public key certificates and CRLs are built, either by
 * parsing an input stream, which reports bad input through the checked certificate or CRL
 * exception, or by wrapping an already parsed JDK X509Certificate or X509CRL object.
 */
package de.obvara.security.certificate;

import de.obvara.security.crl.IX509CRL;

import java.io.InputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

/**
 * Creator of X509 facades based on a native, underlying implementation.
 */
public interface IX509CertificateFactory {
	public IX509AttributeCertificate createAttributeCertificate(
			InputStream resource) throws CertificateException;

	public IX509Certificate createCertificate(InputStream resource)
			throws CertificateException;

	public IX509CRL createCRL(InputStream resource) throws CRLException;

	public IX509CRL createCRL(X509CRL cert);

	public IX509PublicKeyCertificate createPublicKeyCertificate(
			InputStream resource) throws CertificateException;

	public IX509PublicKeyCertificate createPublicKeyCertificate(
			X509Certificate cert);
}
