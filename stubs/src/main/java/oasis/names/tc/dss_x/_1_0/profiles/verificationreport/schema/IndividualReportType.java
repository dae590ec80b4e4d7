// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type IndividualReportType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import oasis.names.tc.dss._1_0.core.schema.AnyType;
import oasis.names.tc.dss._1_0.core.schema.Result;

/**
 * Report on one signed object: its identifier, the overall result and the details.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IndividualReportType", propOrder = {"signedObjectIdentifier", "result", "details"})
public class IndividualReportType {

	@XmlElement(name = "SignedObjectIdentifier", required = true)
	protected SignedObjectIdentifierType signedObjectIdentifier;

	@XmlElement(name = "Result", namespace = "urn:oasis:names:tc:dss:1.0:core:schema", required = true)
	protected Result result;

	@XmlElement(name = "Details")
	protected AnyType details;

	public SignedObjectIdentifierType getSignedObjectIdentifier() {
		return signedObjectIdentifier;
	}

	public void setSignedObjectIdentifier(SignedObjectIdentifierType value) {
		this.signedObjectIdentifier = value;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result value) {
		this.result = value;
	}

	public AnyType getDetails() {
		return details;
	}

	public void setDetails(AnyType value) {
		this.details = value;
	}
}
