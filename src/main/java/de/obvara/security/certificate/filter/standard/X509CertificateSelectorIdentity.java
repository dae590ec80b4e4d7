package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;

import java.security.cert.CertificateEncodingException;
import java.util.Arrays;

/**
 * Selects the certificates with the same encoding as a given one; the index criteria (subject,
 * issuer, serial number) are set from it so providers can narrow their search.
 */
public class X509CertificateSelectorIdentity extends X509CertificateSelector {

	private final IX509Certificate certificate;

	/**
	 * A null certificate throws a NullPointerException when its subject or issuer is read.
	 */
	public X509CertificateSelectorIdentity(IX509Certificate certificate) {
		super();
		this.certificate = certificate;
		// Attribute certificates get no subject criterion, so only issuer and serial number narrow
		// the search for them.
		setAcceptAttributeCertificates(certificate instanceof IX509AttributeCertificate);
		if (!(certificate instanceof IX509AttributeCertificate)) {
			setSubject(certificate.getSubjectX500Principal());
			setSubjectMatchStrict(true);
		}
		setIssuer(certificate.getIssuerX500Principal());
		setSerialNumber(certificate.getSerialNumber());
	}

	@Override
	public boolean accept(IX509Certificate target) {
		if (target == null) {
			return false;
		}
		// The same instance matches without encoding either certificate.
		if (target == certificate) {
			return true;
		}
		try {
			return Arrays.equals(certificate.getEncoded(), target.getEncoded());
		} catch (CertificateEncodingException e) {
			// A certificate that cannot be encoded never matches.
			return false;
		}
	}

	public IX509Certificate getIdentity() {
		return certificate;
	}
}
