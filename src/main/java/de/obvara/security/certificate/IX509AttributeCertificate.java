package de.obvara.security.certificate;

/**
 * An X.509 attribute certificate: attributes of a holder, signed by an attribute authority.
 */
public interface IX509AttributeCertificate extends IX509Certificate {

	/**
	 * The attribute authority, as the certificate names it.
	 */
	public IX509CertificateReference getIssuer();

	/**
	 * The holder the attributes belong to.
	 */
	public IX509CertificateReference getSubject();

	/**
	 * true when the certificate names the given certificate as its issuer.
	 */
	public boolean match(IX509PublicKeyCertificate issuerCertificate);
}
