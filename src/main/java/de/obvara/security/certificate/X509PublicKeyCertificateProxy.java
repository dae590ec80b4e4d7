/*
 * Extends the delegating certificate proxy for public key certificates, forwarding key, usage,
 * alternative name and JDK conversion calls to the wrapped object. Results and checked exceptions
 * pass through unchanged.
 */
package de.obvara.security.certificate;

import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

public class X509PublicKeyCertificateProxy extends X509CertificateProxy
		implements IX509PublicKeyCertificate {
	public X509PublicKeyCertificateProxy(IX509PublicKeyCertificate impl) {
		super(impl);
	}

	@Override
	public String getAlias() {
		return getImpl().getAlias();
	}

	@Override
	public int getBasicConstraints() {
		return getImpl().getBasicConstraints();
	}

	@Override
	public CertificateUsage getCertificateUsage() {
		return getImpl().getCertificateUsage();
	}

	@Override
	public List getExtendedKeyUsage() throws CertificateParsingException {
		return getImpl().getExtendedKeyUsage();
	}

	@Override
	protected IX509PublicKeyCertificate getImpl() {
		// The cast holds because the constructor only accepts a public key certificate as the
		// wrapped object.
		return (IX509PublicKeyCertificate) super.getImpl();
	}

	@Override
	public Collection getIssuerAlternativeNames()
			throws CertificateParsingException {
		return getImpl().getIssuerAlternativeNames();
	}

	@Override
	public int getKeyBitSize() {
		return getImpl().getKeyBitSize();
	}

	@Override
	public boolean[] getKeyUsage() {
		// Returns whatever the wrapped certificate returns; no copy is made here.
		return getImpl().getKeyUsage();
	}

	@Override
	public PublicKey getPublicKey() {
		return getImpl().getPublicKey();
	}

	@Override
	public Collection getSubjectAlternativeNames()
			throws CertificateParsingException {
		return getImpl().getSubjectAlternativeNames();
	}

	@Override
	public boolean[] getSubjectUniqueID() {
		return getImpl().getSubjectUniqueID();
	}

	@Override
	public X509Certificate toJavaCertificate() throws CertificateException {
		// A CertificateException from the wrapped certificate propagates to the caller as is.
		return getImpl().toJavaCertificate();
	}
}
