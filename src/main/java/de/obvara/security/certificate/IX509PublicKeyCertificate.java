/*
 * Extends the shared certificate view with what only a public key certificate has: the public key
 * and its size, key usage and extended key usage, basic constraints, alternative names and subject
 * unique ID, plus an alias and the CertificateUsage that CertificateUsageFilter tests.
 */
package de.obvara.security.certificate;

import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

/**
 * An X.509 public key certificate.
 */
public interface IX509PublicKeyCertificate extends IX509Certificate {

	public String getAlias();

	public int getBasicConstraints();

	public CertificateUsage getCertificateUsage();

	public List getExtendedKeyUsage() throws CertificateParsingException;

	public Collection getIssuerAlternativeNames() throws CertificateParsingException;

	public int getKeyBitSize();

	public boolean[] getKeyUsage();

	public PublicKey getPublicKey();

	public Collection getSubjectAlternativeNames() throws CertificateParsingException;

	public boolean[] getSubjectUniqueID();

	/**
	 * Conversion to the JDK type may fail with CertificateException, which callers must handle.
	 */
	public X509Certificate toJavaCertificate() throws CertificateException;
}
