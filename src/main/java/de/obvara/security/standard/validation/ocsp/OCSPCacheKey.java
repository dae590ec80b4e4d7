/*
 * Composite map key built from a certificate reference, an issuer certificate reference and a URL,
 * each settable and possibly null. equals compares the three fields pairwise, and hashCode folds
 * the same three fields into one value, so keys that are equal also hash alike.
 */
package de.obvara.security.standard.validation.ocsp;

import de.obvara.security.certificate.IX509CertificateReference;
import de.obvara.tools.string.StringTools;

/**
 * hashCode depends on all three mutable fields, so a key must not be changed after it is stored in
 * a map.
 */
public class OCSPCacheKey {

	private IX509CertificateReference certificate;
	private IX509CertificateReference issuerCertificate;
	private String url;

	/**
	 * A null field matches only a null field, and a non-null field delegates to that field's own
	 * equals, so key equality follows how certificate references define equality.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof OCSPCacheKey)) {
			return false;
		}
		OCSPCacheKey peer = (OCSPCacheKey) obj;
		if (getCertificate() == null) {
			if (peer.getCertificate() != null) {
				return false;
			}
		} else {
			if (!getCertificate().equals(peer.getCertificate())) {
				return false;
			}
		}
		if (getIssuerCertificate() == null) {
			if (peer.getIssuerCertificate() != null) {
				return false;
			}
		} else {
			if (!getIssuerCertificate().equals(peer.getIssuerCertificate())) {
				return false;
			}
		}
		if (getUrl() == null) {
			if (peer.getUrl() != null) {
				return false;
			}
		} else {
			if (!getUrl().equals(peer.getUrl())) {
				return false;
			}
		}
		return true;
	}

	public IX509CertificateReference getCertificate() {
		return certificate;
	}

	public IX509CertificateReference getIssuerCertificate() {
		return issuerCertificate;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public int hashCode() {
		// Joins the field hashes with slashes, leaving a slot empty for null, then hashes that
		// string. For example, hashes 5, null and 7 give "5//7". The separators keep (12, 3) and
		// (1, 23) apart as "12/3/" and "1/23/".
		StringBuilder builder = new StringBuilder();
		if (getCertificate() != null) {
			builder.append(getCertificate().hashCode());
		}
		builder.append("/");
		if (getIssuerCertificate() != null) {
			builder.append(getIssuerCertificate().hashCode());
		}
		builder.append("/");
		if (getUrl() != null) {
			builder.append(getUrl().hashCode());
		}
		return builder.toString().hashCode();
	}

	public void setCertificate(IX509CertificateReference certificate) {
		this.certificate = certificate;
	}

	public void setIssuerCertificate(
			IX509CertificateReference issuerCertificate) {
		this.issuerCertificate = issuerCertificate;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Certificate: ").append(getCertificate())
				.append(StringTools.LS);
		builder.append("Issuer Certificate: ")
				.append(getIssuerCertificate()).append(StringTools.LS);
		builder.append("URL: ").append(getUrl()).append(StringTools.LS);
		return builder.toString();
	}

}
