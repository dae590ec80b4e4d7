// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type CRLValidityType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import org.etsi.uri._01903.v1_3.CRLIdentifierType;

/**
 * Validity of a CRL.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CRLValidityType", propOrder = {"crlIdentifier", "crlValue", "crlContent", "signatureOK", "certificatePathValidity"})
public class CRLValidityType {

	@XmlElement(name = "CRLIdentifier", required = true)
	protected CRLIdentifierType crlIdentifier;

	@XmlElement(name = "CRLValue")
	protected byte[] crlValue;

	@XmlElement(name = "CRLContent")
	protected CRLContentType crlContent;

	@XmlElement(name = "SignatureOK", required = true)
	protected SignatureValidityType signatureOK;

	@XmlElement(name = "CertificatePathValidity")
	protected CertificatePathValidityType certificatePathValidity;

	public CRLIdentifierType getCRLIdentifier() {
		return crlIdentifier;
	}

	public void setCRLIdentifier(CRLIdentifierType value) {
		this.crlIdentifier = value;
	}

	public byte[] getCRLValue() {
		return crlValue;
	}

	public void setCRLValue(byte[] value) {
		this.crlValue = value;
	}

	public CRLContentType getCRLContent() {
		return crlContent;
	}

	public void setCRLContent(CRLContentType value) {
		this.crlContent = value;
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
