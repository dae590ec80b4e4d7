// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type CertificateValidityType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import org.w3._2000._09.xmldsig.X509IssuerSerialType;

/**
 * Validity of one certificate of a path.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CertificateValidityType", propOrder = {"certificateIdentifier", "subject", "chainingOK", "validityPeriodOK", "extensionsOK", "certificateValue", "certificateContent", "signatureOK", "certificateStatus"})
public class CertificateValidityType {

	@XmlElement(name = "CertificateIdentifier", required = true)
	protected X509IssuerSerialType certificateIdentifier;

	@XmlElement(name = "Subject", required = true)
	protected String subject;

	@XmlElement(name = "ChainingOK", required = true)
	protected VerificationResultType chainingOK;

	@XmlElement(name = "ValidityPeriodOK", required = true)
	protected VerificationResultType validityPeriodOK;

	@XmlElement(name = "ExtensionsOK", required = true)
	protected VerificationResultType extensionsOK;

	@XmlElement(name = "CertificateValue")
	protected byte[] certificateValue;

	@XmlElement(name = "CertificateContent")
	protected CertificateContentType certificateContent;

	@XmlElement(name = "SignatureOK", required = true)
	protected SignatureValidityType signatureOK;

	@XmlElement(name = "CertificateStatus", required = true)
	protected CertificateStatusType certificateStatus;

	public X509IssuerSerialType getCertificateIdentifier() {
		return certificateIdentifier;
	}

	public void setCertificateIdentifier(X509IssuerSerialType value) {
		this.certificateIdentifier = value;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String value) {
		this.subject = value;
	}

	public VerificationResultType getChainingOK() {
		return chainingOK;
	}

	public void setChainingOK(VerificationResultType value) {
		this.chainingOK = value;
	}

	public VerificationResultType getValidityPeriodOK() {
		return validityPeriodOK;
	}

	public void setValidityPeriodOK(VerificationResultType value) {
		this.validityPeriodOK = value;
	}

	public VerificationResultType getExtensionsOK() {
		return extensionsOK;
	}

	public void setExtensionsOK(VerificationResultType value) {
		this.extensionsOK = value;
	}

	public byte[] getCertificateValue() {
		return certificateValue;
	}

	public void setCertificateValue(byte[] value) {
		this.certificateValue = value;
	}

	public CertificateContentType getCertificateContent() {
		return certificateContent;
	}

	public void setCertificateContent(CertificateContentType value) {
		this.certificateContent = value;
	}

	public SignatureValidityType getSignatureOK() {
		return signatureOK;
	}

	public void setSignatureOK(SignatureValidityType value) {
		this.signatureOK = value;
	}

	public CertificateStatusType getCertificateStatus() {
		return certificateStatus;
	}

	public void setCertificateStatus(CertificateStatusType value) {
		this.certificateStatus = value;
	}
}
