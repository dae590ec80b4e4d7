// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type TimeStampValidityType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Validity of a time-stamp.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TimeStampValidityType", propOrder = {"formatOK", "timeStampContent", "messageHashAlgorithm", "signatureOK", "certificatePathValidity"})
public class TimeStampValidityType {

	@XmlElement(name = "FormatOK", required = true)
	protected VerificationResultType formatOK;

	@XmlElement(name = "TimeStampContent")
	protected TstContentType timeStampContent;

	@XmlElement(name = "MessageHashAlgorithm")
	protected AlgorithmValidityType messageHashAlgorithm;

	@XmlElement(name = "SignatureOK", required = true)
	protected SignatureValidityType signatureOK;

	@XmlElement(name = "CertificatePathValidity", required = true)
	protected CertificatePathValidityType certificatePathValidity;

	@XmlAttribute(name = "Id")
	protected String id;

	public VerificationResultType getFormatOK() {
		return formatOK;
	}

	public void setFormatOK(VerificationResultType value) {
		this.formatOK = value;
	}

	public TstContentType getTimeStampContent() {
		return timeStampContent;
	}

	public void setTimeStampContent(TstContentType value) {
		this.timeStampContent = value;
	}

	public AlgorithmValidityType getMessageHashAlgorithm() {
		return messageHashAlgorithm;
	}

	public void setMessageHashAlgorithm(AlgorithmValidityType value) {
		this.messageHashAlgorithm = value;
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

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}
}
