/*
 * Matches attribute certificates against the serial numbers and X.500 names of their subject and
 * issuer certificates. The three createFrom factories fill the criteria from an attribute
 * certificate, from a selector, or from a public key certificate, and accept compares each
 * criterion that is set against the target. A null criterion is skipped, and so is a value the
 * target lacks, so only two non-null values that differ cause a rejection. A certificate that is
 * not an attribute certificate never matches.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;

import java.math.BigInteger;

import javax.security.auth.x500.X500Principal;

public class ReferencedAttributeCertificateSelector implements
		IX509CertificateFilter {
	/**
	 * Copies five criteria: the serial number, subject name and issuer name of the attribute
	 * certificate's subject, plus the serial number and subject name of its issuer. getSubject()
	 * and getIssuer() are dereferenced directly, so both must be non-null here.
	 */
	public static ReferencedAttributeCertificateSelector createFrom(
			IX509AttributeCertificate certificate) {
		ReferencedAttributeCertificateSelector selector = new ReferencedAttributeCertificateSelector();
		selector.setSubjectSerialNumber(certificate.getSubject()
				.getSerialNumber());
		selector.setSubjectSubjectX500Principal(certificate.getSubject()
				.getSubjectX500Principal());
		selector.setSubjectIssuerX500Principal(certificate.getSubject()
				.getIssuerX500Principal());
		selector.setIssuerSerialNumber(certificate.getIssuer()
				.getSerialNumber());
		selector.setIssuerSubjectX500Principal(certificate.getIssuer()
				.getSubjectX500Principal());
		return selector;
	}

	/**
	 * Fills only the three subject-side criteria from the selector's serial number, subject and
	 * issuer. The issuer-side criteria stay null, so accept does not look at the target's issuer.
	 * A null value copied from the selector simply disables that check.
	 */
	public static ReferencedAttributeCertificateSelector createFrom(
			IX509CertificateSelector selector) {
		ReferencedAttributeCertificateSelector referenced = new ReferencedAttributeCertificateSelector();
		referenced.setSubjectSerialNumber(selector.getSerialNumber());
		referenced.setSubjectSubjectX500Principal(selector.getSubject());
		referenced.setSubjectIssuerX500Principal(selector.getIssuer());
		return referenced;
	}

	/**
	 * Treats the given public key certificate as the wanted subject: its own serial number,
	 * subject name and issuer name become the subject criteria, so accept matches attribute
	 * certificates whose subject refers to this certificate.
	 */
	public static ReferencedAttributeCertificateSelector createFrom(
			IX509PublicKeyCertificate certificate) {
		ReferencedAttributeCertificateSelector selector = new ReferencedAttributeCertificateSelector();
		selector.setSubjectSerialNumber(certificate.getSerialNumber());
		selector.setSubjectSubjectX500Principal(certificate
				.getSubjectX500Principal());
		selector.setSubjectIssuerX500Principal(certificate
				.getIssuerX500Principal());
		return selector;
	}

	/**
	 * The first word of each field names the certificate it describes, which is the target's
	 * subject or issuer; the rest names the value of that certificate. For example,
	 * subjectIssuerX500Principal is the issuer name of the target's subject.
	 */
	private BigInteger subjectSerialNumber;

	private X500Principal subjectSubjectX500Principal;

	private X500Principal subjectIssuerX500Principal;

	private BigInteger issuerSerialNumber;

	private X500Principal issuerSubjectX500Principal;

	@Override
	public boolean accept(IX509Certificate targetCertificate) {
		// Any other IX509Certificate, and null, fails this instanceof test and reaches the final
		// return false.
		if (targetCertificate instanceof IX509AttributeCertificate) {
			IX509AttributeCertificate target = (IX509AttributeCertificate) targetCertificate;
			// All five blocks follow the same rule. With a criterion of serial 5, a target whose
			// subject has serial 7 is rejected, a target whose subject has serial 5 passes, and a
			// target whose subject has serial null also passes.
			if (null != subjectSerialNumber) {
				BigInteger otherSerialNumber = target.getSubject()
						.getSerialNumber();
				if (null != otherSerialNumber) {
					if (false == otherSerialNumber
							.equals(this.subjectSerialNumber)) {
						return false;
					}
				}
			}
			if (null != subjectSubjectX500Principal) {
				X500Principal otherSubjectX500Principal = target.getSubject()
						.getSubjectX500Principal();
				if (null != otherSubjectX500Principal) {
					// X500Principal.equals compares the names in their canonical form rather than
					// as raw strings.
					if (false == otherSubjectX500Principal
							.equals(this.subjectSubjectX500Principal)) {
						return false;
					}
				}
			}
			// This block checks the issuer name of the target's subject, not the target's issuer;
			// the local variable name is reused from the block above.
			if (null != subjectIssuerX500Principal) {
				X500Principal otherSubjectX500Principal = target.getSubject()
						.getIssuerX500Principal();
				if (null != otherSubjectX500Principal) {
					if (false == otherSubjectX500Principal
							.equals(this.subjectIssuerX500Principal)) {
						return false;
					}
				}
			}
			// The issuer-side checks read target.getIssuer() and stay inactive for selectors built
			// from a selector or a public key certificate.
			if (null != issuerSerialNumber) {
				BigInteger otherSerialNumber = target.getIssuer()
						.getSerialNumber();
				if (null != otherSerialNumber) {
					if (false == otherSerialNumber
							.equals(this.issuerSerialNumber)) {
						return false;
					}
				}
			}
			if (null != issuerSubjectX500Principal) {
				X500Principal otherSubjectX500Principal = target.getIssuer()
						.getSubjectX500Principal();
				if (null != otherSubjectX500Principal) {
					if (false == otherSubjectX500Principal
							.equals(this.issuerSubjectX500Principal)) {
						return false;
					}
				}
			}
			// Every criterion that was set has passed, so a selector with no criteria accepts
			// every attribute certificate.
			return true;
		}
		return false;
	}

	/**
	 * @return Returns the issuerSerialNumber.
	 */
	public BigInteger getIssuerSerialNumber() {
		return issuerSerialNumber;
	}

	/**
	 * @return Returns the issuerSubjectX500Principal.
	 */
	public X500Principal getIssuerSubjectX500Principal() {
		return issuerSubjectX500Principal;
	}

	/**
	 * @return Returns the subjectIssuerX500Principal.
	 */
	public X500Principal getSubjectIssuerX500Principal() {
		return subjectIssuerX500Principal;
	}

	/**
	 * @return Returns the subjectSerialNumber.
	 */
	public BigInteger getSubjectSerialNumber() {
		return subjectSerialNumber;
	}

	/**
	 * @return Returns the subjectSubjectX500Principal.
	 */
	public X500Principal getSubjectSubjectX500Principal() {
		return subjectSubjectX500Principal;
	}

	/**
	 * Returns false unconditionally, so this filter never turns on the non-repudiation flag that
	 * X509CertificateFilterChain and the predicate filters OR together.
	 */
	@Override
	public boolean isX509NonRepudiation() {
		return false;
	}

	/**
	 * @param issuerSerialNumber
	 *            The issuerSerialNumber to set.
	 */
	public void setIssuerSerialNumber(BigInteger issuerSerialNumber) {
		this.issuerSerialNumber = issuerSerialNumber;
	}

	/**
	 * @param issuerSubjectX500Principal
	 *            The issuerSubjectX500Principal to set.
	 */
	public void setIssuerSubjectX500Principal(
			X500Principal issuerSubjectX500Principal) {
		this.issuerSubjectX500Principal = issuerSubjectX500Principal;
	}

	/**
	 * @param subjectIssuerX500Principal
	 *            The subjectIssuerX500Principal to set.
	 */
	public void setSubjectIssuerX500Principal(
			X500Principal subjectIssuerX500Principal) {
		this.subjectIssuerX500Principal = subjectIssuerX500Principal;
	}

	/**
	 * @param subjectSerialNumber
	 *            The subjectSerialNumber to set.
	 */
	public void setSubjectSerialNumber(BigInteger subjectSerialNumber) {
		this.subjectSerialNumber = subjectSerialNumber;
	}

	/**
	 * @param subjectSubjectX500Principal
	 *            The subjectSubjectX500Principal to set.
	 */
	public void setSubjectSubjectX500Principal(
			X500Principal subjectSubjectX500Principal) {
		this.subjectSubjectX500Principal = subjectSubjectX500Principal;
	}

}
