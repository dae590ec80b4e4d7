/*
 * Adapts an attribute certificate's issuer structure to the certificate reference interface. The
 * constructor resolves the principal, serial and unique-id fields once, and every getter answers
 * from those fields. When the issuer carries a name, that name becomes the reference's subject
 * principal. Otherwise a base certificate id supplies the issuer principal, serial and unique id.
 * Equality and hashing follow the same split: they use the name when present, else the issuer plus
 * the serial.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.x509.attr.AttributeCertificateIssuer;
import de.obvara.asn1.x509.attr.IssuerSerial;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509CertificateReference;

import java.io.IOException;
import java.math.BigInteger;

import javax.security.auth.x500.X500Principal;

public class X509AttributeCertificateIssuer implements IX509CertificateReference {

	private AttributeCertificateIssuer impl;

	private X500Principal subject;

	private X500Principal issuer;

	private BigInteger serial;

	private boolean[] issuerUniqueId;

	/**
	 * -1 marks a hash not yet computed; a real hash of -1 is simply recomputed on each call.
	 */
	private int hashCode = -1;

	public X509AttributeCertificateIssuer(AttributeCertificateIssuer impl)
			throws IOException {
		super();
		this.impl = impl;
		// The name form wins over the base certificate id; if both are absent, every derived field
		// stays null.
		if (impl.getIssuerName() != null) {
			subject = CertificateTools.parsePrincipal(impl.getIssuerName());
		} else if (impl.getBaseCertificateId() != null) {
			IssuerSerial issSer = (IssuerSerial) impl.getBaseCertificateId();
			// Only the first general name of the issuer is parsed.
			issuer = CertificateTools.parsePrincipal(issSer.getIssuer().getName(0));
			serial = issSer.getSerial().getValue();
			issuerUniqueId = CertificateTools.parseUniqueId(issSer
					.getIssuerUniqueId());
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof IX509CertificateReference)) {
			return false;
		}
		IX509CertificateReference other = (IX509CertificateReference) o;
		// When this side has a name, only names are compared and issuer and serial are ignored.
		if (this.getSubjectX500Principal() != null) {
			if (other.getSubjectX500Principal() == null) {
				return false;
			} else {
				return this.getSubjectX500Principal().equals(other.getSubjectX500Principal());
			}
		}
		return getIssuerX500Principal().equals(other.getIssuerX500Principal()) 
					&& getSerialNumber().equals(other.getSerialNumber());
	}

	public boolean[] getIssuerUniqueID() {
		return issuerUniqueId;
	}

	public X500Principal getIssuerX500Principal() {
		return issuer;
	}

	public BigInteger getSerialNumber() {
		return serial;
	}

	public X500Principal getSubjectX500Principal() {
		return subject;
	}

	@Override
	public int hashCode() {
		if (hashCode != -1) {
			return hashCode;
		}
		if (getSubjectX500Principal() == null) {
			// For example, issuer hash 12 and serial hash 7 give the string "12/7", whose hash is
			// cached.
			hashCode = ((issuer.hashCode() + "/" + serial.hashCode())
					.hashCode());
		} else {
			hashCode =getSubjectX500Principal().hashCode();
		}
		return hashCode;
	}
}
