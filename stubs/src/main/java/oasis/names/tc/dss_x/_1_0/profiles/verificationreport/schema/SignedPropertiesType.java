// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type SignedPropertiesType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Signed properties of a signature.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignedPropertiesType", propOrder = {"signedSignatureProperties", "signedDataObjectProperties"})
public class SignedPropertiesType {

	@XmlElement(name = "SignedSignatureProperties", required = true)
	protected SignedSignaturePropertiesType signedSignatureProperties;

	@XmlElement(name = "SignedDataObjectProperties")
	protected SignedDataObjectPropertiesType signedDataObjectProperties;

	public SignedSignaturePropertiesType getSignedSignatureProperties() {
		return signedSignatureProperties;
	}

	public void setSignedSignatureProperties(SignedSignaturePropertiesType value) {
		this.signedSignatureProperties = value;
	}

	public SignedDataObjectPropertiesType getSignedDataObjectProperties() {
		return signedDataObjectProperties;
	}

	public void setSignedDataObjectProperties(SignedDataObjectPropertiesType value) {
		this.signedDataObjectProperties = value;
	}
}
