/*
 * Extends the delegating certificate proxy for attribute certificates, forwarding issuer, subject
 * and issuer matching to the wrapped object; getImpl narrows the stored object, which the
 * constructor only accepts as an attribute certificate.
 */
package de.obvara.security.certificate;

public class X509AttributeCertificateProxy extends X509CertificateProxy
		implements IX509AttributeCertificate {

	public X509AttributeCertificateProxy(IX509AttributeCertificate impl) {
		super(impl);
	}

	@Override
	protected IX509AttributeCertificate getImpl() {
		return (IX509AttributeCertificate) super.getImpl();
	}

	@Override
	public IX509CertificateReference getIssuer() {
		return getImpl().getIssuer();
	}

	@Override
	public IX509CertificateReference getSubject() {
		return getImpl().getSubject();
	}

	@Override
	public boolean match(IX509PublicKeyCertificate issuerCertificate) {
		return getImpl().match(issuerCertificate);
	}
}
