// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type AlgorithmValidityType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An algorithm and its suitability.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AlgorithmValidityType", propOrder = {"algorithm", "suitability"})
public class AlgorithmValidityType {

	@XmlElement(name = "Algorithm", required = true)
	protected String algorithm;

	@XmlElement(name = "Suitability")
	protected VerificationResultType suitability;

	public String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String value) {
		this.algorithm = value;
	}

	public VerificationResultType getSuitability() {
		return suitability;
	}

	public void setSuitability(VerificationResultType value) {
		this.suitability = value;
	}
}
