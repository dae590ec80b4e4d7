// Stand-in for the ETSI XAdES 1.3.2 JAXB schema classes (schema type IdentifierType).
package org.etsi.uri._01903.v1_3;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * An identifier and its qualifier.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IdentifierType", propOrder = {})
public class IdentifierType {

	@XmlValue
	protected String value;

	@XmlAttribute(name = "Qualifier")
	protected QualifierType qualifier;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public QualifierType getQualifier() {
		return qualifier;
	}

	public void setQualifier(QualifierType value) {
		this.qualifier = value;
	}
}
