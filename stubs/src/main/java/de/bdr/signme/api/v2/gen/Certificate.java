// Stand-in for the sign-me SDK (de.bdr.signme) API v2 data class Certificate.
package de.bdr.signme.api.v2.gen;

/**
 * A certificate of the sign-me service: its DER encoding and the id of its issuer certificate.
 */
public class Certificate {

	private byte[] certificate;

	private String issuerCertificateId;

	public byte[] getCertificate() {
		return certificate;
	}

	public void setCertificate(byte[] certificate) {
		this.certificate = certificate;
	}

	public String getIssuerCertificateId() {
		return issuerCertificateId;
	}

	public void setIssuerCertificateId(String issuerCertificateId) {
		this.issuerCertificateId = issuerCertificateId;
	}
}
