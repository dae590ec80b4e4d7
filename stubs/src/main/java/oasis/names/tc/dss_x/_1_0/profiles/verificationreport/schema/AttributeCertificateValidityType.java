// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type AttributeCertificateValidityType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Validity of an attribute certificate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AttributeCertificateValidityType", propOrder = {"attributeCertificateIdentifier", "attributeCertificateValue", "attributeCertificateContent", "signatureOK", "certificatePathValidity"})
public class AttributeCertificateValidityType {

	@XmlElement(name = "AttributeCertificateIdentifier", required = true)
	protected AttrCertIDType attributeCertificateIdentifier;

	@XmlElement(name = "AttributeCertificateValue")
	protected byte[] attributeCertificateValue;

	@XmlElement(name = "AttributeCertificateContent")
	protected AttributeCertificateContentType attributeCertificateContent;

	@XmlElement(name = "SignatureOK", required = true)
	protected SignatureValidityType signatureOK;

	@XmlElement(name = "CertificatePathValidity")
	protected CertificatePathValidityType certificatePathValidity;

	public AttrCertIDType getAttributeCertificateIdentifier() {
		return attributeCertificateIdentifier;
	}

	public void setAttributeCertificateIdentifier(AttrCertIDType value) {
		this.attributeCertificateIdentifier = value;
	}

	public byte[] getAttributeCertificateValue() {
		return attributeCertificateValue;
	}

	public void setAttributeCertificateValue(byte[] value) {
		this.attributeCertificateValue = value;
	}

	public AttributeCertificateContentType getAttributeCertificateContent() {
		return attributeCertificateContent;
	}

	public void setAttributeCertificateContent(AttributeCertificateContentType value) {
		this.attributeCertificateContent = value;
	}

	public SignatureValidityType getSignatureOK() {
		return signatureOK;
	}

	public void setSignatureOK(SignatureValidityType value) {
		this.signatureOK = value;
	}

	public CertificatePathValidityType getCertificatePathValidity() {
		return certificatePathValidity;
	}

	public void setCertificatePathValidity(CertificatePathValidityType value) {
		this.certificatePathValidity = value;
	}
}
