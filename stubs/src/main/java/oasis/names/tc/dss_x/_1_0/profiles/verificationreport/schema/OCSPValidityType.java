// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type OCSPValidityType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import org.etsi.uri._01903.v1_3.OCSPIdentifierType;

/**
 * Validity of an OCSP response.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OCSPValidityType", propOrder = {"ocspIdentifier", "ocspValue", "ocspContent", "signatureOK", "certificatePathValidity"})
public class OCSPValidityType {

	@XmlElement(name = "OCSPIdentifier", required = true)
	protected OCSPIdentifierType ocspIdentifier;

	@XmlElement(name = "OCSPValue")
	protected byte[] ocspValue;

	@XmlElement(name = "OCSPContent")
	protected OCSPContentType ocspContent;

	@XmlElement(name = "SignatureOK", required = true)
	protected SignatureValidityType signatureOK;

	@XmlElement(name = "CertificatePathValidity")
	protected CertificatePathValidityType certificatePathValidity;

	public OCSPIdentifierType getOCSPIdentifier() {
		return ocspIdentifier;
	}

	public void setOCSPIdentifier(OCSPIdentifierType value) {
		this.ocspIdentifier = value;
	}

	public byte[] getOCSPValue() {
		return ocspValue;
	}

	public void setOCSPValue(byte[] value) {
		this.ocspValue = value;
	}

	public OCSPContentType getOCSPContent() {
		return ocspContent;
	}

	public void setOCSPContent(OCSPContentType value) {
		this.ocspContent = value;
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
