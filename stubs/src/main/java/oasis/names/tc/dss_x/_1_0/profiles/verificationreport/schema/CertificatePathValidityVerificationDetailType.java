// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type CertificatePathValidityVerificationDetailType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Per certificate details of a path validation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CertificatePathValidityVerificationDetailType", propOrder = {"certificateValidity", "tslValidity", "trustAnchor"})
public class CertificatePathValidityVerificationDetailType {

	@XmlElement(name = "CertificateValidity")
	protected List<CertificateValidityType> certificateValidity;

	@XmlElement(name = "TSLValidity")
	protected TrustStatusListValidityType tslValidity;

	@XmlElement(name = "TrustAnchor", required = true)
	protected VerificationResultType trustAnchor;

	/**
	 * Live list of the CertificateValidity elements, created on first use.
	 */
	public List<CertificateValidityType> getCertificateValidity() {
		if (certificateValidity == null) {
			certificateValidity = new ArrayList<CertificateValidityType>();
		}
		return certificateValidity;
	}

	public TrustStatusListValidityType getTSLValidity() {
		return tslValidity;
	}

	public void setTSLValidity(TrustStatusListValidityType value) {
		this.tslValidity = value;
	}

	public VerificationResultType getTrustAnchor() {
		return trustAnchor;
	}

	public void setTrustAnchor(VerificationResultType value) {
		this.trustAnchor = value;
	}
}
