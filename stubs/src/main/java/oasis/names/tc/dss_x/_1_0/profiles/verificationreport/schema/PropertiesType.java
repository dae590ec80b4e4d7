// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type PropertiesType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Signed and unsigned properties of a signature.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PropertiesType", propOrder = {"signedProperties", "unsignedProperties"})
public class PropertiesType {

	@XmlElement(name = "SignedProperties")
	protected SignedPropertiesType signedProperties;

	@XmlElement(name = "UnsignedProperties")
	protected UnsignedPropertiesType unsignedProperties;

	public SignedPropertiesType getSignedProperties() {
		return signedProperties;
	}

	public void setSignedProperties(SignedPropertiesType value) {
		this.signedProperties = value;
	}

	public UnsignedPropertiesType getUnsignedProperties() {
		return unsignedProperties;
	}

	public void setUnsignedProperties(UnsignedPropertiesType value) {
		this.unsignedProperties = value;
	}
}
