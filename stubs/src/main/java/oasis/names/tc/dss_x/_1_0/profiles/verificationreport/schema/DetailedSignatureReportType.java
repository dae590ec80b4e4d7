// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type DetailedSignatureReportType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import oasis.names.tc.dss._1_0.core.schema.VerifyManifestResultsType;

/**
 * Detailed report on a signature.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DetailedSignatureReportType", propOrder = {"formatOK", "properties", "verifyManifestResults", "signatureHasVisibleContent", "signatureOK", "certificatePathValidity"})
public class DetailedSignatureReportType {

	@XmlElement(name = "FormatOK", required = true)
	protected VerificationResultType formatOK;

	@XmlElement(name = "Properties")
	protected PropertiesType properties;

	@XmlElement(name = "VerifyManifestResults")
	protected VerifyManifestResultsType verifyManifestResults;

	@XmlElement(name = "SignatureHasVisibleContent")
	protected Boolean signatureHasVisibleContent;

	@XmlElement(name = "SignatureOK", required = true)
	protected SignatureValidityType signatureOK;

	@XmlElement(name = "CertificatePathValidity", required = true)
	protected CertificatePathValidityType certificatePathValidity;

	public VerificationResultType getFormatOK() {
		return formatOK;
	}

	public void setFormatOK(VerificationResultType value) {
		this.formatOK = value;
	}

	public PropertiesType getProperties() {
		return properties;
	}

	public void setProperties(PropertiesType value) {
		this.properties = value;
	}

	public VerifyManifestResultsType getVerifyManifestResults() {
		return verifyManifestResults;
	}

	public void setVerifyManifestResults(VerifyManifestResultsType value) {
		this.verifyManifestResults = value;
	}

	public Boolean getSignatureHasVisibleContent() {
		return signatureHasVisibleContent;
	}

	public void setSignatureHasVisibleContent(Boolean value) {
		this.signatureHasVisibleContent = value;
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
