/*
 * Identifies an X.509 certificate by subject, issuer, serial number and issuer unique ID, either
 * copied from a certificate by create or set field by field. equals and hashCode use the same four
 * fields, so instances can serve as keys in hash-based collections. Changing a field after
 * insertion changes the hash.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificateReference;
import de.obvara.tools.string.StringTools;

import java.math.BigInteger;
import java.util.Arrays;

import javax.security.auth.x500.X500Principal;

public class CertificateID implements IX509CertificateReference {

	/**
	 * Stores the references returned by the certificate as they are; the issuer unique ID array is
	 * kept by reference.
	 */
	public static CertificateID create(IX509Certificate cert) {
		CertificateID id = new CertificateID();
		id.setSubjectX500Principal(cert.getSubjectX500Principal());
		id.setIssuerX500Principal(cert.getIssuerX500Principal());
		id.setSerialNumber(cert.getSerialNumber());
		id.setIssuerUniqueID(cert.getIssuerUniqueID());
		return id;
	}

	private X500Principal subjectX500Principal;

	private X500Principal issuerX500Principal;

	private BigInteger serialNumber;

	private boolean[] issuerUniqueID;

	public CertificateID() {
		super();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CertificateID)) {
			return false;
		}
		CertificateID other = (CertificateID) obj;
		if (getSerialNumber() == null) {
			if (other.getSerialNumber() != null)
				return false;
		} else if (!getSerialNumber().equals(other.getSerialNumber()))
			return false;
		if (getSubjectX500Principal() == null) {
			if (other.getSubjectX500Principal() != null)
				return false;
		} else if (!getSubjectX500Principal().equals(other.getSubjectX500Principal()))
			return false;
		if (getIssuerX500Principal() == null) {
			if (other.getIssuerX500Principal() != null)
				return false;
		} else if (!getIssuerX500Principal().equals(other.getIssuerX500Principal()))
			return false;
		if (getIssuerUniqueID() == null) {
			if (other.getIssuerUniqueID() != null)
				return false;
		} else if (!Arrays.equals(getIssuerUniqueID(), other.getIssuerUniqueID()))
			return false;
		return true;
	}

	@Override
	public boolean[] getIssuerUniqueID() {
		return issuerUniqueID;
	}

	@Override
	public X500Principal getIssuerX500Principal() {
		return issuerX500Principal;
	}

	@Override
	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	@Override
	public X500Principal getSubjectX500Principal() {
		return subjectX500Principal;
	}

	@Override
	public int hashCode() {
		// Joins the four field hashes with slashes, leaves a null field's slot empty, and hashes
		// the resulting string. Example: subject hash 12, no serial, issuer hash 7 and no unique
		// ID give "12//7/", and that string's hashCode is the result.
		StringBuilder sb = new StringBuilder();
		if (getSubjectX500Principal() != null) {
			sb.append(getSubjectX500Principal().hashCode());
		}
		sb.append("/");
		if (getSerialNumber() != null) {
			sb.append(getSerialNumber().hashCode());
		}
		sb.append("/");
		if (getIssuerX500Principal() != null) {
			sb.append(getIssuerX500Principal().hashCode());
		}
		sb.append("/");
		if (getIssuerUniqueID() != null) {
			sb.append(Arrays.hashCode(getIssuerUniqueID()));
		}
		return sb.toString().hashCode();
	}

	public void setIssuerUniqueID(boolean[] issuerUniqueID) {
		this.issuerUniqueID = issuerUniqueID;
	}

	public void setIssuerX500Principal(X500Principal issuerX500Principal) {
		this.issuerX500Principal = issuerX500Principal;
	}

	public void setSerialNumber(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setSubjectX500Principal(X500Principal subjectX500Principal) {
		this.subjectX500Principal = subjectX500Principal;
	}

	@Override
	public String toString() {
		// Null fields print as "null", and each line ends with StringTools.LS.
		StringBuilder builder = new StringBuilder();
		builder.append("Subject: ").append(getSubjectX500Principal()).append(StringTools.LS);
		builder.append("Serial Number: ").append(getSerialNumber()).append(StringTools.LS);
		builder.append("Issuer: ").append(getIssuerX500Principal()).append(StringTools.LS);
		builder.append("Issuer Unique ID: ").append(Arrays.toString(getIssuerUniqueID())).append(StringTools.LS);
		return builder.toString();
	}

}
