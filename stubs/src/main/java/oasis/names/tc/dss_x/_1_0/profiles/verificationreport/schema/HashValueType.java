// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type HashValueType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A hash value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HashValueType", propOrder = {"hashValue"})
public class HashValueType {

	@XmlElement(name = "HashValue", required = true)
	protected byte[] hashValue;

	public byte[] getHashValue() {
		return hashValue;
	}

	public void setHashValue(byte[] value) {
		this.hashValue = value;
	}
}
