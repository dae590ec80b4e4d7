// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type VerificationReportType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import oasis.names.tc.dss._1_0.core.schema.VerificationTimeInfoType;

/**
 * The verification report: time of verification, verifier and one individual report per signed object.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VerificationReportType", propOrder = {"verificationTimeInfo", "verifierIdentity", "individualReport"})
@XmlRootElement(name = "VerificationReport")
public class VerificationReportType {

	@XmlElement(name = "VerificationTimeInfo", namespace = "urn:oasis:names:tc:dss:1.0:core:schema")
	protected VerificationTimeInfoType verificationTimeInfo;

	@XmlElement(name = "VerifierIdentity")
	protected IdentifierType verifierIdentity;

	@XmlElement(name = "IndividualReport")
	protected List<IndividualReportType> individualReport;

	public VerificationTimeInfoType getVerificationTimeInfo() {
		return verificationTimeInfo;
	}

	public void setVerificationTimeInfo(VerificationTimeInfoType value) {
		this.verificationTimeInfo = value;
	}

	public IdentifierType getVerifierIdentity() {
		return verifierIdentity;
	}

	public void setVerifierIdentity(IdentifierType value) {
		this.verifierIdentity = value;
	}

	/**
	 * Live list of the IndividualReport elements, created on first use.
	 */
	public List<IndividualReportType> getIndividualReport() {
		if (individualReport == null) {
			individualReport = new ArrayList<IndividualReportType>();
		}
		return individualReport;
	}
}
