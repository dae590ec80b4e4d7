// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type CertificatePathValidityType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import org.w3._2000._09.xmldsig.X509IssuerSerialType;

/**
 * Validity of a certificate path.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CertificatePathValidityType", propOrder = {"pathValiditySummary", "certificateIdentifier", "pathValidityDetail"})
public class CertificatePathValidityType {

	@XmlElement(name = "PathValiditySummary", required = true)
	protected VerificationResultType pathValiditySummary;

	@XmlElement(name = "CertificateIdentifier", required = true)
	protected X509IssuerSerialType certificateIdentifier;

	@XmlElement(name = "PathValidityDetail")
	protected CertificatePathValidityVerificationDetailType pathValidityDetail;

	public VerificationResultType getPathValiditySummary() {
		return pathValiditySummary;
	}

	public void setPathValiditySummary(VerificationResultType value) {
		this.pathValiditySummary = value;
	}

	public X509IssuerSerialType getCertificateIdentifier() {
		return certificateIdentifier;
	}

	public void setCertificateIdentifier(X509IssuerSerialType value) {
		this.certificateIdentifier = value;
	}

	public CertificatePathValidityVerificationDetailType getPathValidityDetail() {
		return pathValidityDetail;
	}

	public void setPathValidityDetail(CertificatePathValidityVerificationDetailType value) {
		this.pathValidityDetail = value;
	}
}
