// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type VerificationResultType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A result as a major result URI.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VerificationResultType", propOrder = {"resultMajor"})
public class VerificationResultType {

	@XmlElement(name = "ResultMajor", required = true)
	protected String resultMajor;

	public String getResultMajor() {
		return resultMajor;
	}

	public void setResultMajor(String value) {
		this.resultMajor = value;
	}
}
