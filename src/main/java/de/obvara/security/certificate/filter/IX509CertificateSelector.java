package de.obvara.security.certificate.filter;

import java.math.BigInteger;
import java.security.cert.X509CertSelector;

import javax.security.auth.x500.X500Principal;

/**
 * A filter made of single criteria that certificate providers may use to search their
 * indices. A criterion that is null is not checked.
 */
public interface IX509CertificateSelector extends IX509CertificateFilter {

	public String getAlias();

	/**
	 * The issuer is matched by X500Principal equality. Only the subject has a non-strict mode.
	 */
	public X500Principal getIssuer();

	public String getSecurityApplication();

	public BigInteger getSerialNumber();

	public X500Principal getSubject();

	/**
	 * The subject key identifier, DER encoded as OCTET STRING.
	 */
	public byte[] getSubjectKeyIdentifier();

	public String getTrustedApplication();

	/**
	 * The Boolean criteria use null for "not checked", so each of them has three states.
	 */
	public Boolean hasPrivateKey();

	/**
	 * true if attribute certificates may be accepted as well.
	 */
	public boolean isAcceptAttributeCertificates();

	public Boolean isPrivateKeyAccessible();

	/**
	 * true if the subject must be equal, false if the subject's names must be contained.
	 */
	public boolean isSubjectMatchStrict();

	public Boolean isTrusted();

	/**
	 * The criteria as a JDK selector, or null if they cannot be expressed as one.
	 */
	public X509CertSelector toJavaSelector();
}
