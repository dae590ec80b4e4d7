// Stand-in for the ETSI XAdES 1.3.2 JAXB schema classes (schema enumeration QualifierType).
package org.etsi.uri._01903.v1_3;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * How an object identifier is written.
 */
@XmlType(name = "QualifierType")
@XmlEnum
public enum QualifierType {

	@XmlEnumValue("OIDAsURI")
	OID_AS_URI("OIDAsURI"),

	@XmlEnumValue("OIDAsURN")
	OID_AS_URN("OIDAsURN");

	private final String value;

	QualifierType(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	public static QualifierType fromValue(String value) {
		for (QualifierType c : QualifierType.values()) {
			if (c.value.equals(value)) {
				return c;
			}
		}
		throw new IllegalArgumentException(value);
	}
}
