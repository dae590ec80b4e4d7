// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type SignatureValidityType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Validity of the mathematical signature and its algorithm.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureValidityType", propOrder = {"sigMathOK", "signatureAlgorithm"})
public class SignatureValidityType {

	@XmlElement(name = "SigMathOK", required = true)
	protected VerificationResultType sigMathOK;

	@XmlElement(name = "SignatureAlgorithm")
	protected AlgorithmValidityType signatureAlgorithm;

	public VerificationResultType getSigMathOK() {
		return sigMathOK;
	}

	public void setSigMathOK(VerificationResultType value) {
		this.sigMathOK = value;
	}

	public AlgorithmValidityType getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(AlgorithmValidityType value) {
		this.signatureAlgorithm = value;
	}
}
