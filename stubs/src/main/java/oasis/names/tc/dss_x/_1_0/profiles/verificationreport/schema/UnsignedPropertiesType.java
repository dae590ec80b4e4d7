// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type UnsignedPropertiesType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import org.etsi.uri._01903.v1_3.UnsignedDataObjectPropertiesType;

/**
 * Unsigned properties of a signature.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UnsignedPropertiesType", propOrder = {"unsignedSignatureProperties", "unsignedDataObjectProperties"})
public class UnsignedPropertiesType {

	@XmlElement(name = "UnsignedSignatureProperties")
	protected UnsignedSignaturePropertiesType unsignedSignatureProperties;

	@XmlElement(name = "UnsignedDataObjectProperties")
	protected UnsignedDataObjectPropertiesType unsignedDataObjectProperties;

	public UnsignedSignaturePropertiesType getUnsignedSignatureProperties() {
		return unsignedSignatureProperties;
	}

	public void setUnsignedSignatureProperties(UnsignedSignaturePropertiesType value) {
		this.unsignedSignatureProperties = value;
	}

	public UnsignedDataObjectPropertiesType getUnsignedDataObjectProperties() {
		return unsignedDataObjectProperties;
	}

	public void setUnsignedDataObjectProperties(UnsignedDataObjectPropertiesType value) {
		this.unsignedDataObjectProperties = value;
	}
}
